-- BigBrowser construction database (PostgreSQL)
create table brother_version (version integer, project_name varchar(64), website varchar(256), ftpsite varchar(256),
    barcode_format varchar(128), barcodetransferproposal varchar(16));
insert into brother_version values (55, 'constructiondb', 'https://docs.example/ConstructionDB/SolmeRioDocumentation/',
    'ftp://localhost/constructiondb/', '[0-9]{8}', 'ENABLE');

create table center_description (center varchar(32) primary key, description varchar(256));
create table tool_description (tool_id varchar(32) primary key, tool varchar(128), center varchar(32));
create table transferbarcode_definition (tbdef_id varchar(16) primary key, transfer_type varchar(64),
    transferbarcode_format varchar(64), nbdigits_in_transferbarcode integer);
create table object_description (object varchar(64), type varchar(64), version varchar(16));
create table action_description (object varchar(64), action varchar(64), version varchar(16), output varchar(64));
create table objects (barcode varchar(64) primary key, object varchar(64), type varchar(64), version varchar(16),
    center varchar(32), status varchar(32), parent_barcode varchar(64), registration_date timestamp default now());
create table records (record_id serial primary key, barcode varchar(64), action varchar(64), action_version varchar(16),
    output varchar(64), value varchar(256), record_status varchar(16), tool_id varchar(32), record_date timestamp default now());
create table transfers (transfer_barcode varchar(64), barcode varchar(64), from_center varchar(32), to_center varchar(32),
    transfer_date timestamp default now());
create table assembly_rules (parent_object varchar(64), parent_type varchar(64), child_object varchar(64), child_type varchar(64));
create table assembly_history (barcode varchar(64), parent_barcode varchar(64), operation varchar(16),
    history_date timestamp default now());
create table tool_calibration (tool_id varchar(32), parameter varchar(64), value varchar(64), calibration_date timestamp default now());

-- the table names of this schema in upper case
create view user_tables as
    select upper(table_name) as table_name from information_schema.tables
    where table_schema = current_schema() and table_type = 'BASE TABLE';
