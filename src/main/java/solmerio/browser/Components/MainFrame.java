/*
 * Runs the main application window. It lays out a toolbar, a tab pane over a background image, and
 * the login and local-preference panels, fills the menus from a fixed list of 28 menu items, and
 * reads the local settings file at startup, rewriting older layouts into the current fifteen-line
 * one. Login commands arrive at actionPerformed, which opens the database connection, checks the
 * client version, enables menus by access level, reopens the tabs saved last session and starts a
 * background FTP download of photos and documentation. Each open tab is tracked in four places
 * kept index-aligned by openTabCount: the tab pane, openPanels, checkBoxItems and openMenuItems,
 * and the open and close paths update them together. Tab selection changes hand the shared toolbar
 * to the selected panel, and saveScreens runs on exit and on reconnect so loadScreens can restore
 * the tab list after the next login.
 */
package solmerio.browser.Components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.DefaultSettings;
import solmerio.browser.Common.Function;
import solmerio.browser.Common.PluginClassLoader;
import solmerio.browser.Common.PluginInterface;
import solmerio.db.connect.DBConnection;
import solmerio.swing.LoginPanel;
import solmerio.swing.ScrollConsole;
import solmerio.tbench.operation.CalibrationPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;


/**
 * Besides being the window, the frame is the ActionListener for the login commands, and its inner
 * classes read and change its tab bookkeeping fields directly through MainFrame.this.
 */
public class MainFrame extends JFrame implements java.awt.event.ActionListener
{

  /**
   * Database connection of the current session. It is null until the first accepted login command,
   * is replaced by each accepted command, and is closed on reconnect and on exit. chooseCenter and
   * chooseTool refuse to query while it is null.
   */
  DBConnection connection;


  /**
   * Server, schema and password used by the next login. They start as the test database and are
   * overwritten by buildWindow from STARTING_DB and by connectDatabase from the user's choice.
   * actionPerformed compares dbServer with the three configured servers to decide which login
   * commands it accepts.
   */
  String dbServer = DefaultSettings.testServer;
  String dbSchema = DefaultSettings.testSchema;
  String startingDb = "test";
  String dbPassword = DefaultSettings.testPassword;

  /**
   * Keeps a reference to every extra window opened through New Navigator.
   */
  LinkedList frames = new LinkedList();
  CheckBoxListener checkBoxListener = new CheckBoxListener();
  
  /**
   * Built by a field initialiser, before buildWindow runs, so it starts with the test defaults
   * above; buildWindow later points it at the starting database through setDatabase. It receives
   * this frame, the ActionListener that handles the login commands.
   */
  LoginPanel loginPanel = new LoginPanel(this,dbServer,dbSchema,startingDb);
  
  /**
   * Menu item of each open tab, index-aligned with openPanels, checkBoxItems and the tab pane.
   * saveScreens serialises this vector and loadScreens reopens the tabs by the items' texts.
   */
  Vector openMenuItems = new Vector();
  Vector spareList = new Vector();

  JPanel contentPane;
  JPanel toolbarPanel = new JPanel();
  JPanel centerPanel= new JPanel();
  ImagePanel imagePanel;
  JPanel leftPanel = new JPanel();
  JPanel workingDirRow = new JPanel();
  JLabel workingDirField = new JLabel();
  JLabel localDirLabel = new JLabel();
  JPanel toolIdPanel = new JPanel();
  JLabel toolIdHeaderLabel = new JLabel();
  JLabel toolIdField = new JLabel();
  JPanel centerRow = new JPanel();
  JLabel centerHeaderLabel = new JLabel();
  JLabel centerLabel = new JLabel();
  JLabel noteLabel = new JLabel();
  JLabel statusLabel = new JLabel();

  FlowLayout rowLayout=new FlowLayout();
  FlowLayout toolIdLayout=new FlowLayout();
  FlowLayout centerRowLayout=new FlowLayout();
  GridLayout prefsGridLayout = new GridLayout();
  VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
  TitledBorder titledBorder;
  BorderLayout outerLayout = new BorderLayout();

  BorderLayout  northLayout = new BorderLayout();
  BorderLayout centerLayout = new BorderLayout();

  /**
   * Shared toolbar whose buttons are rebound by whichever panel is selected. Slots 0, 1 and 12 are
   * bound in buildWindow to quit, Load File and Free SQL.
   */
  BBToolbar toolbar = new BBToolbar();
  /**
   * Tab pane that gives each tab a close cross and a right-click menu. Tabs are removed through
   * closeTab, closeAllTabs, the Windows menu check boxes or connectDatabase.
   */
  ClosableTabbedPane tabPane = new ClosableTabbedPane();
  ScrollConsole console = new ScrollConsole();
  
  /**
   * Disabled until actionPerformed accepts a login; connectDatabase disables it again. It is shown
   * inside the help dialog, where pressing it leads to downloadJar after confirmation.
   */
  private JButton updateButton = new JButton("Get latest version");
  
  public JMenuBar menuBar = new JMenuBar();
  JMenu connectionMenu = new JMenu("Connection");
  JMenuItem databaseItem = new JMenuItem("DataBase");
  
  JMenuItem centerItem = new JMenuItem("Center");
  JMenuItem toolItem = new JMenuItem("Tool");
  JMenuItem directoryItem = new JMenuItem("Directory");
  JMenuItem preferencesItem = new JMenuItem("Preferences");
  JMenuItem quitItem = new JMenuItem("Quit");

  
  JMenu productionStatusMenu = new JMenu("Production Status");
  JMenu treeViewerMenu = new JMenu("TreeViewer");
  JMenuItem omoveItem = new JMenuItem("OMove");
  JMenu qualityControlMenu = new JMenu("Quality Control");
  JMenu workStationsMenu = new JMenu("WorkStations");
  JMenu tablesMenu = new JMenu("Tables");
  JMenu windowsMenu = new JMenu("Windows");
  JMenu pluginsMenu = new JMenu("Plug-ins");
  JMenuItem newNavigatorItem = new JMenuItem("New Navigator");
  JMenuItem closeAllTabsItem = new JMenuItem("Close all tabs");

  JMenu helpMenu = new JMenu("Help");
  JMenuItem helpItem = new JMenuItem("Help");
  JMenuItem helpBrowserItem = new JMenuItem("Help on OBrowser");
  JMenuItem helpHistoryItem = new JMenuItem("Help on OHistory");
  JMenuItem helpMoveItem = new JMenuItem("Help on OMove");

  protected boolean ready = true;
  /**
   * Number of open tabs. Index openTabCount - 1 is the slot of the most recently added tab in the
   * tab pane, in the three vectors below and in openMenuItems, so it must change together with
   * them.
   */
  protected int openTabCount = 0;
  /**
   * Panel of each open tab. closeTab finds a tab's index here by identity with the panel it is
   * given.
   */
  protected Vector openPanels = new Vector();
  /**
   * The 28 fixed entries filled by the constructor. An entry's index selects the panel class in
   * openTab and MenuOpenListener and the menu it lands in inside buildWindow, so the order can
   * only change if all three places change with it.
   */
  protected Vector menuItems = new Vector();
  /**
   * Windows menu check box of each open tab; each is placed in the menu after the four fixed
   * entries.
   */
  protected Vector checkBoxItems = new Vector();
  /**
   * Cleared after the first accepted login; until then connectDatabase does not save the tab list.
   */
  private boolean firstRun = true;
  /**
   * Set by openPlugin so the change event raised by adding the plugin tab is consumed by the tab
   * listener, which clears it, instead of switching the toolbar a second time. A failed plugin
   * load resets it.
   */
  private boolean suppressTabChange = false;
  /**
   * Both addresses are replaced after login by loadVersionInfo with values read from
   * BROTHER_VERSION. helpUrl is shown in the help dialog and ftpUrl is the source for downloadJar
   * and for the manual-download message.
   */
  private String helpUrl = "https://docs.example/ConstructionDB/SolmeRioDocumentation/";
  private String ftpUrl = "ftp://ftp.example/constructiondb/";
  /**
   * Project name from BROTHER_VERSION, used in the window title after login.
   */
  private String projectName ;

  /**
   * Fills the fixed entry list, builds the window and shows it. Any exception from buildWindow
   * ends the process with status -1; for a missing file only its message is printed first, for
   * anything else the stack trace.
   */
  public MainFrame()
  {
    // Entry order fixes each item's index, which the rest of the class uses as its identity: 11 is
    // Free SQL, 13 Transfer, 16 Load File, 12 to 19 the workstation tools and 25 to 27 the tree
    // viewers.
    menuItems.addElement(new JMenuItem("Components"));
    menuItems.addElement(new JMenuItem("Assembly Rules"));
    menuItems.addElement(new JMenuItem("Procedures"));
    menuItems.addElement(new JMenuItem("Inventory Bookmarks"));
    menuItems.addElement(new JMenuItem("Inventory"));
    menuItems.addElement(new JMenuItem("View transfers"));
    menuItems.addElement(new JMenuItem("Report"));
    menuItems.addElement(new JMenuItem("Query Bookmarks"));
    menuItems.addElement(new JMenuItem("Statistics"));
    menuItems.addElement(new JMenuItem("Vectors"));
    menuItems.addElement(new JMenuItem("Grabber"));
    menuItems.addElement(new JMenuItem("Free SQL query"));
    menuItems.addElement(new JMenuItem("Registration"));
    menuItems.addElement(new JMenuItem("Transfer"));
    menuItems.addElement(new JMenuItem("Calibration"));
    menuItems.addElement(new JMenuItem("Assembly"));
    menuItems.addElement(new JMenuItem("Load File"));
    menuItems.addElement(new JMenuItem("Special action"));
    menuItems.addElement(new JMenuItem("Repair Object"));
    menuItems.addElement(new JMenuItem("Change Record Status"));
    menuItems.addElement(new JMenuItem("Connection"));
    menuItems.addElement(new JMenuItem("View Connections"));
    menuItems.addElement(new JMenuItem("Tables Description"));
    menuItems.addElement(new JMenuItem("Assembly History Navigator"));
    menuItems.addElement(new JMenuItem("Assembly History Viewer"));
    menuItems.addElement(new JMenuItem("OBrowser"));
    menuItems.addElement(new JMenuItem("OHistory"));
    // The omoveItem field itself is stored as entry 27, so enabling or disabling omoveItem also
    // governs that menu entry, and openTab can test omoveItem.isEnabled() for it.
    menuItems.addElement(omoveItem);

    
    try
    {
      buildWindow();
    }
    catch(FileNotFoundException io)
    {
      System.out.println(io.getMessage());
      System.exit(-1);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      System.exit(-1);
    }
    setVisible(true);
  }


  /**
   * Fills the Plug-ins menu with one item per top-level class file in INST_DIR/plugins, creating
   * the directory when absent. For MyTool.class the item reads MyTool; clicking it calls
   * openPlugin, which loads the class by that same text.
   */
  private void loadPlugins()
  {
    File pluginDir = new File(CenterPrefs.INST_DIR + File.separator + "plugins");
    if(!pluginDir.exists()){ pluginDir.mkdir();}
    // ClassFileFilter keeps only names ending in .class, so other files in the directory are
    // ignored.
    File[] classFiles = pluginDir.listFiles( new ClassFileFilter() );
    if(classFiles.length > 0)
    {
      for(int i=0; i<classFiles.length; i++)
      {
        // Cuts the name at the first .class, so Tool.class gives Tool.
        String pluginName = classFiles[i].getName().substring(0, classFiles[i].getName().indexOf(".class"));

        // inner classes are not listed as plug-ins
        if(pluginName.indexOf("$") < 0)
        {
          JMenuItem item = new JMenuItem(pluginName);
          item.addActionListener( (e) -> {  openPlugin((JMenuItem)e.getSource());}  );
          pluginsMenu.add(item);
        }
      }
    }
    else
    {
      // Disabled placeholder shown when the directory holds no class file at all.
      JMenuItem item = new JMenuItem("No plugins found");
      item.setEnabled(false);
      pluginsMenu.add(item);
    }
  }





  /**
   * Loads the named plugin class through a PluginClassLoader rooted at INST_DIR/plugins, builds
   * its panel and appends it as a new selected tab. Both the class and the panel returned by
   * buildIt must implement PluginInterface. The toolbar is put into its gotosafemode state before
   * the plugin rebinds it. On the three caught reflection failures the flag is reset, the trace is
   * printed and no tab is added.
   */
  private void openPlugin(JMenuItem item)
  {
    // Set before the tab is added: adding or selecting the new tab fires the tab pane's change
    // listener, which would otherwise redo the toolbar switch made below.
    suppressTabChange = true;
    String plugin = item.getText();
    PluginClassLoader loader = new PluginClassLoader();
    ArrayList pluginDirs = new ArrayList();
    pluginDirs.add(CenterPrefs.INST_DIR + File.separator + "plugins");
    loader.setPaths(pluginDirs);
    try
    {
      // The menu text, that is the file name without .class, is passed as the class name.
      Class cl = loader.loadClass(plugin);
      JPanel panel = ((PluginInterface)cl.newInstance()).buildIt();
      toolbar.gotosafemode();
      ((PluginInterface)panel).switchTBContext(toolbar);
      
      openMenuItems.add(item);
      // Incremented first so openTabCount - 1 below addresses the new last slot in every parallel
      // list.
      openTabCount++;
      checkBoxItems.addElement(new JCheckBoxMenuItem(plugin,true));
      ((JCheckBoxMenuItem)checkBoxItems.elementAt(openTabCount - 1)).addItemListener(checkBoxListener);

      windowsMenu.add(((JCheckBoxMenuItem)checkBoxItems.elementAt(openTabCount - 1)));
      openPanels.addElement(panel);
      tabPane.add(plugin, (JPanel)openPanels.elementAt(openTabCount-1));
      tabPane.setSelectedIndex(openTabCount - 1);
      tabPane.repaint();

      closeAllTabsItem.setEnabled(true);
    }
    catch(InstantiationException ie)
    {
      suppressTabChange = false;
      ie.printStackTrace();
    }
    catch(IllegalAccessException iae)
    {
      suppressTabChange = false;
      iae.printStackTrace();
    }
    catch(ClassNotFoundException cnf)
    {
      suppressTabChange = false;
      cnf.printStackTrace();
    }
  }

  /**
   * Looks up a switchTBContext method declared on the instance's own class whose parameter type is
   * exactly the toolbar's runtime class; getDeclaredMethod throws NoSuchMethodException when there
   * is none, and the exception passes to the caller.
   */
  private void switchPluginContext(Object instance, JPanel panel) throws Exception
  {
    Class cl = instance.getClass();
    Method m = cl.getDeclaredMethod("switchTBContext",toolbar.getClass());
    m.invoke(cl,toolbar);
  }

  /**
   * Asks the login panel to refresh itself.
   */
  public void refreshLogin()
  {
    loginPanel.refresh();
  }

  /**
   * Builds the menus, listeners and panels, loads or migrates the settings files into INST_DIR,
   * then shows the stored center, tool and working directory and selects the starting database.
   * Checked exceptions pass to the constructor, which ends the process.
   */
  private void buildWindow() throws Exception{
    // The vertical flow layout with vertical fill stacks the toolbar row above the center panel,
    // which takes the remaining height.
    contentPane = (JPanel) this.getContentPane();
    titledBorder = new TitledBorder("");
    contentPane.setLayout(verticalLayout);
    this.setJMenuBar(menuBar);
    this.setSize(new Dimension(1024, 768));

    // The window icon comes from the class path through the system class loader.
    Image image = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("solmerio/icons/icon128.png"));
    this.setIconImage(image);

    // On Mac systems the dock icon is set through the platform Application class by reflection, so
    // the code has no compile-time dependency on it; a reflection failure propagates and ends the
    // program in the constructor.
    if (System.getProperty("os.name").startsWith("Mac")) {
        Class appclass = Class.forName("com.apple.eawt.Application");
        Method method = appclass.getDeclaredMethod("getApplication");
        Object app = method.invoke(appclass);
        Method setIconImageM = appclass.getDeclaredMethod("setDockIconImage",java.awt.Image.class);
        setIconImageM.invoke(app, image);
    }

    this.setTitle("Welcome to the Construction DataBase Navigator");
	
    // Enabled only after actionPerformed accepts a login and checkVersion passes.
    updateButton.setEnabled(false);
    updateButton.addActionListener(new UpdateButtonListener(this));

    databaseItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          connectDatabase(e);
        }
      });
	
    // No vertical gap between the toolbar row and the center panel.
    verticalLayout.setVgap(0);
    verticalLayout.setVerticalFill(true);

    connectionMenu.add(databaseItem);
    preferencesItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          editPreferences();
        }
      });
    connectionMenu.add(preferencesItem);
    connectionMenu.addSeparator();

    quitItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          exitApplication();
        }
      });
    connectionMenu.add(quitItem);

     // Menu layout by index: 3 to 6 and then 1 in Production Status, 7 to 11 in Quality Control,
     // 12 to 15 and 17 to 19 in WorkStations, 22 in Tables, 21, 23 and 24 back in Production
     // Status, and 25 to 27 in TreeViewer. Entries 0, 2, 16 and 20 get no menu; 16 (Load File) is
     // reached through toolbar slot 1. Each entry gets its own MenuOpenListener.
     for(int i = 3; i < 7; i++)
    {
      ((JMenuItem)menuItems.elementAt(i)).addActionListener(new MenuOpenListener());
      productionStatusMenu.add((JMenuItem)menuItems.elementAt(i));
    }   
    
    // All data menus stay disabled until a login is accepted; actionPerformed then enables them
    // according to the access level.
    productionStatusMenu.setEnabled(false);

     for(int i = 1; i < 2; i++)
    {
      ((JMenuItem)menuItems.elementAt(i)).addActionListener(new MenuOpenListener());
      productionStatusMenu.add((JMenuItem)menuItems.elementAt(i));
    }
    
    productionStatusMenu.setEnabled(false);

     for(int i = 7; i < 12; i++)
    {
      ((JMenuItem)menuItems.elementAt(i)).addActionListener(new MenuOpenListener());
      qualityControlMenu.add((JMenuItem)menuItems.elementAt(i));
    }
    
    // WorkStations is enabled only by a write-access login, which is what openTab checks before
    // creating workstation panels.
    workStationsMenu.setEnabled(false);
    qualityControlMenu.setEnabled(false);

     for(int i = 12; i < 16; i++)
    {
      ((JMenuItem)menuItems.elementAt(i)).addActionListener(new MenuOpenListener());
      workStationsMenu.add((JMenuItem)menuItems.elementAt(i));
    }
    
     // Entry 16 is skipped here because Load File has no menu item.
     for(int i = 17; i < 20; i++)
    {
      ((JMenuItem)menuItems.elementAt(i)).addActionListener(new MenuOpenListener());
      workStationsMenu.add((JMenuItem)menuItems.elementAt(i));
    }
    
    tablesMenu.setEnabled(false);

     ((JMenuItem)menuItems.elementAt(22)).addActionListener(new MenuOpenListener());
     tablesMenu.add((JMenuItem)menuItems.elementAt(22));
    
     ((JMenuItem)menuItems.elementAt(21)).addActionListener(new MenuOpenListener());
     productionStatusMenu.add((JMenuItem)menuItems.elementAt(21));
     
      ((JMenuItem)menuItems.elementAt(23)).addActionListener(new MenuOpenListener());
     productionStatusMenu.add((JMenuItem)menuItems.elementAt(23));
     
      ((JMenuItem)menuItems.elementAt(24)).addActionListener(new MenuOpenListener());
     productionStatusMenu.add((JMenuItem)menuItems.elementAt(24));
     
      ((JMenuItem)menuItems.elementAt(25)).addActionListener(new MenuOpenListener());
     // TreeViewer holds OBrowser, OHistory and OMove, entries 25 to 27.
     treeViewerMenu.add((JMenuItem)menuItems.elementAt(25));
     
       ((JMenuItem)menuItems.elementAt(26)).addActionListener(new MenuOpenListener());
     treeViewerMenu.add((JMenuItem)menuItems.elementAt(26));
     
    ((JMenuItem)menuItems.elementAt(27)).addActionListener(new MenuOpenListener());
    treeViewerMenu.add((JMenuItem)menuItems.elementAt(27));

    treeViewerMenu.setEnabled(false);
    // OMove stays disabled even after a read-only login; only the write-access branch of
    // actionPerformed enables it.
    omoveItem.setEnabled(false);

    newNavigatorItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        newNavigator(e);
      }
    });
    
    closeAllTabsItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        closeAllTabs();
      }
    });
    
    // The Windows menu starts with exactly four fixed entries: New Navigator, Close all tabs, a
    // separator and a Close: item created by add(String). Tab check boxes follow from index 4,
    // which closeTab and clearWindowsMenu rely on.
    windowsMenu.add(newNavigatorItem);
    windowsMenu.add(closeAllTabsItem);
    closeAllTabsItem.setEnabled(false);
    windowsMenu.addSeparator();
    windowsMenu.add("Close:");

    helpItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          showHelp(e);
        }
      });
    // Plug-in items are created now but become usable only when a login enables the menu.
    pluginsMenu.setEnabled(false);
    loadPlugins();

   
  helpBrowserItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
            openDocument("ObjectBrowserDoc.pdf");
        }
      });
    
    helpHistoryItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
            openDocument("ObjectHistoryDoc.pdf");
        }
      });
  helpMoveItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
            openDocument("ObjectMoveDoc.pdf");
        }
      });
   
   helpMenu.add(helpItem);
   helpMenu.add(helpBrowserItem);
   helpMenu.add(helpHistoryItem);
   helpMenu.add(helpMoveItem);
   
    menuBar.add(connectionMenu);
    menuBar.add(productionStatusMenu);  
    menuBar.add(treeViewerMenu);
    menuBar.add(qualityControlMenu);
    menuBar.add(workStationsMenu);
    menuBar.add(tablesMenu);
    menuBar.add(windowsMenu);
    menuBar.add(pluginsMenu);
    menuBar.add(helpMenu);

    // Three-row grid for the tool, center and working directory rows; actionPerformed removes it
    // from the window after login.
    leftPanel.setBorder(new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white, new Color(142, 142, 142), new Color(99, 99, 99)),"local preferences"));
    leftPanel.setLayout(prefsGridLayout);
    prefsGridLayout.setRows(3);
    prefsGridLayout.setColumns(1);

    workingDirRow.setLayout(rowLayout);
    workingDirField.setBorder(BorderFactory.createEtchedBorder());
    workingDirField.setMaximumSize(new Dimension(120, 19));
    workingDirField.setPreferredSize(new Dimension(130, 20));
    workingDirField.setForeground(Color.red);
    localDirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    localDirLabel.setText("local dir. :");
    centerHeaderLabel.setText("    center :");
    toolIdHeaderLabel.setText("   tool_id :");
    toolIdPanel.setLayout(toolIdLayout);
    toolIdHeaderLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    toolIdField.setBorder(BorderFactory.createEtchedBorder());
    toolIdField.setPreferredSize(new Dimension(130, 20));
    toolIdField.setForeground(Color.red);
    centerRow.setLayout(centerRowLayout);
    centerHeaderLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    centerLabel.setBorder(BorderFactory.createEtchedBorder());
    centerLabel.setPreferredSize(new Dimension(130, 20));
    centerLabel.setForeground(Color.red);
    loginPanel.setToolTipText("");
    // Left-aligned flow so the toolbar keeps its preferred size at the left of its row.
    toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    toolbarPanel.add(this.toolbar,null);
    // On every selection change: shows the pending uncommitted-data warning once, returns early
    // when a plugin tab was just added, and otherwise lets the selected panel rebind the toolbar
    // according to its type. Component types not listed, and an empty tab pane, put the toolbar in
    // its gotosafemode state.
    this.tabPane.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          if(tabPane.getSelectedComponent()!=null)
          {

              // The warning is checked before the suppress flag, so it shows even on a plugin
              // tab's change event; clearing the static flag limits it to one display until
              // something sets it again.
              if (DefaultSettings.showUncommittedWarning) {
                  tabPane.showUncommittedWarning();
                  DefaultSettings.showUncommittedWarning = false;
              }

              Component c = tabPane.getSelectedComponent();
            // Consumes the single event raised by openPlugin and clears the flag for the next
            // change.
            if(suppressTabChange)
            {
              suppressTabChange = false;
              return;
            }
            if(c instanceof AssemblyRulesPanel)
            {
              ((AssemblyRulesPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof InventoryBookmarksPanel){
              ((InventoryBookmarksPanel)c).switchToolbarContext(toolbar);
              ((InventoryBookmarksPanel)c).refresh();
            }else if(c instanceof InventoryPanel){
              ((InventoryPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof ViewTransfersPanel){
              ((ViewTransfersPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof ReportPanel){
              ((ReportPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof ViewConnectionsPanel){
              ((ViewConnectionsPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof QueryBookmarksPanel){
              ((QueryBookmarksPanel)c).switchToolbarContext(toolbar);
              ((QueryBookmarksPanel)c).refresh();
            }else if(c instanceof StatisticsPanel){
              ((StatisticsPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof VectorsPanel){
              ((VectorsPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof GrabberPanel){
              ((GrabberPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof ObjectBrowserPanel){
              ((ObjectBrowserPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof ObjectHistoryPanel){
              ((ObjectHistoryPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof ObjectMovePanel){
              ((ObjectMovePanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof FreeSqlPanel){
              ((FreeSqlPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof RegistrationPanel){
              ((RegistrationPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof TransferPanel){
              ((TransferPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof CalibrationPanel){
              ((CalibrationPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof AssemblyPanel){
              ((AssemblyPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof FileTreatment){
              ((FileTreatment)c).switchTBContext(toolbar);
            }else if(c instanceof TablesDescriptionPanel){
              ((TablesDescriptionPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof SpecialActionPanel){
              ((SpecialActionPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof RepairObjectPanel){
              ((RepairObjectPanel)c).switchToolbarContext(toolbar);
            }else if(c instanceof AssemblyHistoryViewerPanel){
              ((AssemblyHistoryViewerPanel)c).switchToolbarContext(toolbar);   
            }else if(c instanceof AssemblyHistoryNavigatorPanel){
              ((AssemblyHistoryNavigatorPanel)c).switchToolbarContext(toolbar); 
            }else if(c instanceof ChangeRecordStatusPanel){
                ((ChangeRecordStatusPanel)c).switchToolbarContext(toolbar); 
            }else if(c instanceof PluginInterface){
                // Same sequence as openPlugin: gotosafemode first, then the plugin rebinds the
                // toolbar.
                toolbar.gotosafemode();
                ((PluginInterface)c).switchTBContext(toolbar);
            }else {
              // Panels not listed above, such as the plain JPanels created for entries 0, 2 and
              // 20, get the toolbar's gotosafemode state.
              enterSafeMode();
            }
          }else
          {
            // No selected component means the last tab was closed.
            enterSafeMode();
          }
        }
      });

    // Toolbar slots 0, 12 and 1 run the inner Function classes QuitAction, FreeSqlAction and
    // LoadFileAction.
    toolbar.setFunction(0,new QuitAction());
    toolbar.setFunction(12,new FreeSqlAction());
    toolbar.setFunction(1,new LoadFileAction());
    
      // Settings file with one value per line. The current fifteen-line layout is center, tool,
      // working directory, starting database, transfer type, SMTP host, the seven DefaultSettings
      // defaults, serial port and baud rate. Center, tool, working directory and SMTP host are
      // taken from the file only while they still hold "**", the marker for an unset value.
      File file = new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.settings");
      if(file.exists()){
        try{
          // Counts the lines first, because the layout is recognised only by its length.
          BufferedReader lineCounter = new BufferedReader(new FileReader(file));
          int lineCount = 0;
          while (lineCounter.readLine() != null) {
            	lineCount ++;
          }
          lineCounter.close();
          // a 14-line settings file has no transfer type line: read it and rewrite it in the current format
          if (lineCount == 14)
          {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String ligne;
            int count = 0;
            while((ligne = reader.readLine()) != null){
              // A null field is written by println as the text null, so that text is read back as
              // null.
              if (ligne.equals("null") || ligne == "") { ligne = null; }
              switch(count)
              {
                case 0:
                  if(CenterPrefs.CENTER.equals("**")){
                    CenterPrefs.CENTER=ligne;
                  }
                  break;
                case 1:
                  if(CenterPrefs.TOOL.equals("**")){
                    CenterPrefs.TOOL=ligne;
                  }
                  break;
                case 2:
                  if(CenterPrefs.WORKING_DIRABS.equals("**")){
                    CenterPrefs.WORKING_DIRABS=ligne;
                  }
                  break;
                case 3:
                  // The starting database is always taken from the file, without the "**" check.
                  CenterPrefs.STARTING_DB=ligne;
                  break;
                case 4:
                  if(CenterPrefs.SMTP_HOST.equals("**")){
                    CenterPrefs.SMTP_HOST=ligne;
                  }
                  break;
                case 5:
                  DefaultSettings.defaultObject=ligne;
                  break;
                case 6:
                  DefaultSettings.defaultObjectType=ligne;
                  break;
                case 7:
                  DefaultSettings.defaultObjectVersion=ligne;
                  break;
                case 8:
                  DefaultSettings.defaultAction=ligne;
                  break;
                case 9:
                  DefaultSettings.defaultActionVersion=ligne;
                  break;
                case 10:
                  DefaultSettings.defaultOutput=ligne;
                  break;
                case 11:
                  DefaultSettings.defaultOutputStatus=ligne;
                  break;
                case 12:
                  CenterPrefs.SERIALPORT=ligne;
                  break;
                case 13:
                  CenterPrefs.BAUDRATE=ligne;  
                  break;
              }
              count++;
            }
            reader.close();
            try
            {
              file.delete(); 
              FileWriter writer = new FileWriter( CenterPrefs.INST_DIR + File.separator + "SolmeRio.settings", false);
              PrintWriter out = new PrintWriter( new BufferedWriter( writer ) );
              out.println ( CenterPrefs.CENTER );
              out.println ( CenterPrefs.TOOL );
              out.println ( CenterPrefs.WORKING_DIRABS );
              out.println ( CenterPrefs.STARTING_DB );
              out.println ( CenterPrefs.TRANSFERTYPE );
              out.println ( CenterPrefs.SMTP_HOST );
              out.println ( DefaultSettings.defaultObject );
              out.println ( DefaultSettings.defaultObjectType );  
              out.println ( DefaultSettings.defaultObjectVersion );
              out.println ( DefaultSettings.defaultAction ); 
              out.println ( DefaultSettings.defaultActionVersion ); 
              out.println ( DefaultSettings.defaultOutput );      
              out.println ( DefaultSettings.defaultOutputStatus );
              out.println ( CenterPrefs.SERIALPORT );
              out.println ( CenterPrefs.BAUDRATE );
              out.close();
            }
            catch(IOException io){
              io.printStackTrace();
            }
          }
          else
          {
            // Any other line count is read with the fifteen-line indexes; with fewer lines the
            // remaining fields keep their current values, and lines past the fifteenth are
            // ignored.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String ligne;
            int count = 0;
            while((ligne = reader.readLine()) != null){
              if (ligne.equals("null") || ligne == "") { ligne = null; }
              switch(count)
              {
                case 0:
                  if(CenterPrefs.CENTER.equals("**")){
                    CenterPrefs.CENTER=ligne;
                  }
                  break;
                case 1:
                  if(CenterPrefs.TOOL.equals("**")){
                    CenterPrefs.TOOL=ligne;
                  }
                  break;
                case 2:
                  if(CenterPrefs.WORKING_DIRABS.equals("**")){
                    CenterPrefs.WORKING_DIRABS=ligne;
                  }
                  break;
                case 3:
                  CenterPrefs.STARTING_DB=ligne;
                  break;
                case 4:
                  // The transfer type is replaced only while it still holds "1".
                  if(CenterPrefs.TRANSFERTYPE.equals("1")){
                    CenterPrefs.TRANSFERTYPE=ligne;
                  }
                  break;
                case 5:
                  if(CenterPrefs.SMTP_HOST.equals("**")){
                    CenterPrefs.SMTP_HOST=ligne;
                  }
                  break;
                case 6:
                  DefaultSettings.defaultObject=ligne;
                  break;
                case 7:
                  DefaultSettings.defaultObjectType=ligne;
                  break;
                case 8:
                  DefaultSettings.defaultObjectVersion=ligne;
                  break;
                case 9:
                  DefaultSettings.defaultAction=ligne;
                  break;
                case 10:
                  DefaultSettings.defaultActionVersion=ligne;
                  break;
                case 11:
                  DefaultSettings.defaultOutput=ligne;
                  break;
                case 12:
                  DefaultSettings.defaultOutputStatus=ligne;
                  break;
                case 13:
                  CenterPrefs.SERIALPORT=ligne;
                  break;
                case 14:
                  CenterPrefs.BAUDRATE=ligne;  
                  break;
              }
              count++;
            }
            reader.close();
          }
        }
        catch(IOException io){
          io.printStackTrace();
        }
      }
      else if(new File(System.getProperty("user.home") + File.separator + "SolmeRio.settings").exists()){
        // settings from the home directory are moved to the installation directory
        File homeFile = new File(System.getProperty("user.home") + File.separator + "SolmeRio.settings");
        try{
          BufferedReader reader = new BufferedReader(new FileReader(homeFile));
          String ligne;
          int count = 0;
          while((ligne = reader.readLine()) != null){
            if (ligne.equals("null") || ligne == "") { ligne = null; }
            switch(count)
            {
              case 0:
                if(CenterPrefs.CENTER.equals("**")){
                  CenterPrefs.CENTER=ligne;
                }
                break;
              case 1:
                if(CenterPrefs.TOOL.equals("**")){
                  CenterPrefs.TOOL=ligne;
                }
                break;
              case 2:
                if(CenterPrefs.WORKING_DIRABS.equals("**")){
                  CenterPrefs.WORKING_DIRABS=ligne;
                }
                break;
              case 4:
                DefaultSettings.defaultObject=ligne;
                break;
              case 5:
                DefaultSettings.defaultObjectType=ligne;
                break;
              case 6:
                DefaultSettings.defaultObjectVersion=ligne;
                break;
              case 7:
                DefaultSettings.defaultAction=ligne;
                break;
              case 8:
                DefaultSettings.defaultActionVersion=ligne;
                break;
              case 9:
                DefaultSettings.defaultOutput=ligne;
                break;
              case 10:
                DefaultSettings.defaultOutputStatus=ligne;
                break;
              case 11:
                CenterPrefs.SERIALPORT=ligne;
                break;
              case 12:
                  CenterPrefs.BAUDRATE=ligne;  
                break;
              case 13:
                if(CenterPrefs.SMTP_HOST.equals("**")){
                  CenterPrefs.SMTP_HOST=ligne;
                }
                break;
              case 14:
                CenterPrefs.STARTING_DB=ligne;
                break; 
            }
            count++;
          }
          reader.close();
        }
        catch(IOException io){
          io.printStackTrace();
        }
        try
        {
          // Writes the values to INST_DIR in the current fifteen-line layout, whether or not
          // reading the home file succeeded, and the home copy is deleted afterwards.
          FileWriter writer = new FileWriter( CenterPrefs.INST_DIR + File.separator + "SolmeRio.settings", false);
          PrintWriter out = new PrintWriter( new BufferedWriter( writer ) );
          out.println ( CenterPrefs.CENTER );
          out.println ( CenterPrefs.TOOL );
          out.println ( CenterPrefs.WORKING_DIRABS );
          out.println ( CenterPrefs.STARTING_DB );
          out.println ( CenterPrefs.TRANSFERTYPE );
          out.println ( CenterPrefs.SMTP_HOST );
          out.println ( DefaultSettings.defaultObject );    
          out.println ( DefaultSettings.defaultObjectType );
          out.println ( DefaultSettings.defaultObjectVersion );
          out.println ( DefaultSettings.defaultAction );
          out.println ( DefaultSettings.defaultActionVersion );
          out.println ( DefaultSettings.defaultOutput );
          out.println ( DefaultSettings.defaultOutputStatus );
          out.println ( CenterPrefs.SERIALPORT );
          out.println ( CenterPrefs.BAUDRATE );
          out.close();
        }
        catch(IOException io){
          io.printStackTrace();
        }
        homeFile.delete();
      }
      // The three prefs files and the saved tab list are moved from the home directory only when
      // INST_DIR has no copy yet, so an existing installation copy is left as it is.
      if(!new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs").exists()){
        File homeFile = new File(System.getProperty("user.home") + File.separator + "SolmeRio.prefs");
        if (homeFile.exists()) {
          homeFile.renameTo(new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs"));
        }
      }     
      if(!new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2").exists()){
        File homeFile = new File(System.getProperty("user.home") + File.separator + "SolmeRio.prefs2");
        if (homeFile.exists()) {
          homeFile.renameTo(new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs2"));
        }
      }
      if(!new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs3").exists()){
        File homeFile = new File(System.getProperty("user.home") + File.separator + "SolmeRio.prefs3");
        if (homeFile.exists()) {
          homeFile.renameTo(new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.prefs3"));
        }
      }     
      if(!new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.screens").exists()){
        File homeFile = new File(System.getProperty("user.home") + File.separator + "SolmeRio.screens");
        if (homeFile.exists()) {
          homeFile.renameTo(new File(CenterPrefs.INST_DIR + File.separator + "SolmeRio.screens"));
        }
      } 
	
    // "**" marks an unset value and is displayed as not defined.
    if(CenterPrefs.CENTER.equals("**")){
      this.centerLabel.setText("not defined");
    }else{
      this.centerLabel.setText(  CenterPrefs.CENTER );
    }
    if(CenterPrefs.TOOL.equals("**")){
      toolIdField.setText("not defined");
    }else{
      toolIdField.setText(CenterPrefs.TOOL);
    }
    if(CenterPrefs.WORKING_DIRABS.equals("**")){
      workingDirField.setText("not defined");
    
    }else{
      // Only the last path element is displayed, so /data/work shows work.
      File fWDir = new File(CenterPrefs.WORKING_DIRABS);
      workingDirField.setText( fWDir.getName() );     
    }

    // a background image downloaded into the working directory replaces the built-in one
    String backgroundPath = CenterPrefs.WORKING_DIRABS + File.separator + "photos" + File.separator + "constructiondb.png";
    // The file is written by downloadPhotos in an earlier session; the class-path image is the
    // fallback.
    if (new File(backgroundPath).exists()) {
      imagePanel = new ImagePanel((new ImageIcon(backgroundPath)).getImage());
    } else {
      imagePanel = new ImagePanel((new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/constructiondb.png"))).getImage());
    }
    // The tab pane fills the image panel, which in turn fills the center of the center panel.
    imagePanel.setLayout(new BorderLayout());
    imagePanel.add(this.tabPane, BorderLayout.CENTER);

    // Login panel north, preferences west, status south; actionPerformed removes the first two
    // after login, and connectDatabase adds only the login panel back.
    centerPanel.setLayout(centerLayout);
    centerPanel.add(imagePanel,BorderLayout.CENTER);
    centerPanel.add(loginPanel,BorderLayout.NORTH);
    centerPanel.add(statusLabel, BorderLayout.SOUTH);
    centerPanel.add(leftPanel,BorderLayout.WEST);

    // Toolbar row first, then the center panel, stacked by the vertical flow layout.
    contentPane.add(toolbarPanel,  null);
    contentPane.add(centerPanel, null);

    centerRow.add(centerHeaderLabel, null);    
    centerRow.add(centerLabel, null);

    leftPanel.add(toolIdPanel, null);
    leftPanel.add(centerRow, null);    

    toolIdPanel.add(toolIdHeaderLabel, null);
    toolIdPanel.add(toolIdField, null);
    leftPanel.add(workingDirRow, null);
    workingDirRow.add(localDirLabel, null);
    workingDirRow.add(workingDirField, null);

    // Values other than test, dev or production leave the test credentials set by the field
    // initialisers, without a status text or a currentDatabase tag.
    startingDb = CenterPrefs.STARTING_DB;

    // Each known starting database sets the server credentials, the status text and the shared
    // currentDatabase tag (TEST, DEV or PROD) that editPreferences uses to pick the working
    // subfolder.
    if (startingDb.equals("test")){
      dbServer = DefaultSettings.testServer;
      dbSchema = DefaultSettings.testSchema;
      dbPassword = DefaultSettings.testPassword;
      statusLabel.setText("connected to test DB");
      DefaultSettings.currentDatabase = "TEST";
    }

    if (startingDb.equals("dev")){
      dbServer = DefaultSettings.devServer;
      dbSchema = DefaultSettings.devSchema;
      dbPassword = DefaultSettings.devPassword;
      statusLabel.setText("connected to dev DB");
      DefaultSettings.currentDatabase = "DEV";
    }
    
    if (startingDb.equals("production")){
      dbServer = DefaultSettings.prodServer;
      dbSchema = DefaultSettings.prodSchema;
      dbPassword = DefaultSettings.prodPassword;
      statusLabel.setText("connected to production DB");
      DefaultSettings.currentDatabase = "PROD";
    }
    
    loginPanel.setDatabase(dbServer, dbSchema,startingDb );
  }

  /**
   * Opens a bundled PDF through DefaultSettings.openPdf; a failure is only printed.
   */
  private void openDocument(String docName){
      try {
          DefaultSettings.openPdf(docName);
      } catch (Exception e) {
          System.err.println("Problem when trying to open a pdf file : "+e.getMessage());
      }
  }
  
  /**
   * After normal processing, closing the window saves the open tab list, closes the connection and
   * ends the process. Because every navigator runs in the same process, closing any one of them
   * ends all of them.
   */
  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);

    if (e.getID() == WindowEvent.WINDOW_CLOSING){
      saveScreens();
      if(connection != null){ connection.close();}
      System.exit(0);
    }
  }

  /**
   * Handles the login commands. A command names the database by prefix (none for production, test
   * or dev) and the access by suffix: read gives read-only access, riu and rup give write access.
   * For example testpwdriu with the test server selected opens a write session on the test
   * database, and it is ignored while dev is selected.
   */
  public void actionPerformed(ActionEvent e)
  {
    String m = e.getActionCommand();

    // only a login command belonging to the selected database opens a connection
    if (!(((m=="pwdread" || m=="pwdriu" || m=="pwdrup") && dbServer.equals(DefaultSettings.prodServer))
        || ((m=="testpwdread" || m=="testpwdriu" || m=="testpwdrup") && dbServer.equals(DefaultSettings.testServer))
        || ((m=="devpwdread" || m=="devpwdriu" || m=="devpwdrup") && dbServer.equals(DefaultSettings.devServer))))
    {
      return;
    }

    // Connects with the selected server, schema and password plus the password typed into the
    // login panel.
    connection = DBConnection.getConnection(dbServer,dbSchema,dbPassword,loginPanel.password);
    // A connection that did not open leaves the window in its login state.
    if(!connection.isOpen()){ loginPanel.connectionFailed()   ;return;}
    // When the database expects a newer client, login stops here with every data menu still
    // disabled and the login panel still shown.
    if( !checkVersion( connection ) ){
      return ;
    }
    updateButton.setEnabled(true);
    // Reads project name, web and FTP addresses and barcode format, and retitles the window.
    loadVersionInfo(connection);

    // Read-only access: WorkStations and OMove stay disabled and the toolbar is set to its
    // read-only mode.
    if ((m.equals("testpwdread") && dbServer.equals(DefaultSettings.testServer))
        ||(m.equals("devpwdread") && dbServer.equals(DefaultSettings.devServer))
        ||(m.equals("pwdread") && dbServer.equals(DefaultSettings.prodServer))
      )
    {
        centerItem.setEnabled(true);
        toolItem.setEnabled(true);
        productionStatusMenu.setEnabled(true); 
        treeViewerMenu.setEnabled(true);
        omoveItem.setEnabled(false);
        qualityControlMenu.setEnabled(true);
        tablesMenu.setEnabled(true);
        pluginsMenu.setEnabled(true);
        // Shared flag, true for read-only logins and false for write logins.
        CenterPrefs.READONLY = true;
        enterReadOnlyMode();
    }
    // Write access enables every menu including WorkStations and OMove and leaves the toolbar in
    // its gotosafemode state until a tab takes it.
    if ((m.equals("testpwdriu") && dbServer.equals(DefaultSettings.testServer))
        ||(m.equals("testpwdrup") && dbServer.equals(DefaultSettings.testServer))
        ||(m.equals("devpwdriu") && dbServer.equals(DefaultSettings.devServer))
        ||(m.equals("devpwdrup") && dbServer.equals(DefaultSettings.devServer))
        ||(m.equals("pwdriu") && dbServer.equals(DefaultSettings.prodServer))
        ||(m.equals("pwdrup") && dbServer.equals(DefaultSettings.prodServer))
      )
    {
        centerItem.setEnabled(true);
        toolItem.setEnabled(true);
        productionStatusMenu.setEnabled(true); 
        treeViewerMenu.setEnabled(true);
        omoveItem.setEnabled(true);
        qualityControlMenu.setEnabled(true);
        workStationsMenu.setEnabled(true);
        tablesMenu.setEnabled(true);
        pluginsMenu.setEnabled(true);
        CenterPrefs.READONLY = false;
        enterSafeMode();
    }

    tabPane.setVisible(true);

    // Removing the login and preference panels hands their space to the tabs.
    centerPanel.remove(loginPanel);
    centerPanel.remove(leftPanel);
    centerPanel.revalidate();

    statusLabel.setVisible(true);
    // Any unset basic preference opens the preferences dialog at once, before the tab list is
    // restored.
    if( CenterPrefs.CENTER.equals("**")  ||  CenterPrefs.TOOL.equals("**")  ||  CenterPrefs.WORKING_DIRABS.equals("**")   ){
      JOptionPane.showMessageDialog( this,
        "The basic preferences (Center, Tool, Working directory) are not set.\nPlease choose them in the preferences panel, or run the program again using the syntax:\nBigBrowser <center> <tool> <working directory>",
            "Preferences missing", JOptionPane.WARNING_MESSAGE);
      editPreferences();
    }

    // Production uses the working directory itself; dev and test sessions work in a BBdev or
    // BBtest subfolder created on demand. With /home/u/work and a test login the result is
    // /home/u/work/BBtest. mkdir creates one level only, so the base directory must already exist.
    CenterPrefs.WORKING_DIR = CenterPrefs.WORKING_DIRABS;

    // The command text selects the subfolder, and the server test repeats the database check made
    // at the top.
    if (  m=="devpwdread"
       ||m=="devpwdriu"
       ||m=="devpwdrup"
    )
    {
      if(dbServer.equals(DefaultSettings.devServer)  && !CenterPrefs.WORKING_DIR.equals("**")) {
        CenterPrefs.WORKING_DIR = CenterPrefs.WORKING_DIRABS + File.separator + "BBdev";
        File dest_dir = new File(CenterPrefs.WORKING_DIR);
        if(!dest_dir.exists()){ dest_dir.mkdir();}
      }
    }
   
    if(  m=="testpwdread"
      || m=="testpwdriu"
      || m=="testpwdrup"
    ) {
      if(dbServer.equals(DefaultSettings.testServer)&& !CenterPrefs.WORKING_DIR.equals("**")) {
        CenterPrefs.WORKING_DIR = CenterPrefs.WORKING_DIRABS + File.separator + "BBtest";
        File dest_dir = new File(CenterPrefs.WORKING_DIR );
        if(!dest_dir.exists()){ dest_dir.mkdir();}
      }
    }
    // Reopens the tabs saved at the end of the previous session; openTab skips workstation tabs
    // and OMove without write access.
    loadScreens();
    // firstRun matters only to connectDatabase, which saves the tab list once a session has
    // existed.
    if (firstRun)
    {
      firstRun = false;
    }

    if (openTabCount == 0){closeAllTabsItem.setEnabled(false);
    }else{closeAllTabsItem.setEnabled(true);}

    // When a working directory is set, photos and then documentation are refreshed on a background
    // thread so the window stays responsive; the results are only printed.
    if(!CenterPrefs.WORKING_DIRABS.equals("**")) 
    {
        Runnable download = new Runnable()
        {
            public void run()
            {
                if(!downloadPhotos())
                {
                    System.out.println("Problem with the download of photos from the ftp server.");
                }
                if(!downloadDocumentation())
                {
                    System.out.println("Problem with the download of documentations from the ftp server.");
                }					
            }
        };

        // The thread is neither joined nor kept; its only output goes to the console.
        Thread t = new Thread(download);
        t.start();
    }
  }

    /**
     * Mirrors the documentation folder of the FTP site into WORKING_DIRABS/documentation when the
     * remote DocsVersion.txt differs from the local copy or no local copy exists. Returns true
     * when the copy is current or was downloaded, false otherwise.
     */
    private boolean downloadDocumentation() 
	{
		// Uses the connection returned by the no-argument getConnection to read the FTP address
		// from BROTHER_VERSION.
		DBConnection connection = DBConnection.getConnection();
                boolean downloadStatus=false;
          	
          	String ftpDirAddress = connection.queryOneWord("select ftpsite from BROTHER_VERSION");
	   	String[] urlParts = ftpDirAddress.split("/");
		if(urlParts.length < 3) {
			System.err.println(ftpDirAddress+" is not a valid URL");
			return false;
		}
          	  String server = urlParts[2];
        	      String user = "anonymous"; 
        	      String pass = "BigBrowser"; 
		 String ftpPath = "";        
		 for(int i=3; i<urlParts.length;i++) {
			ftpPath += urlParts[i]+"/";
			}
		 // With the example above the remote folder is /a/b/documentation.
		 String remoteDirPath = "/"+ftpPath+"documentation";
        	String localDirPath = CenterPrefs.WORKING_DIRABS + File.separator + "documentation";
        	FTPClient ftp = new FTPClient();
        	FtpDownloader fd = new FtpDownloader();
        
	        try {
	            // A server whose greeting is not a 2xx reply is disconnected and the download ends
	            // with false.
	            ftp.connect(server);
	            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
	                ftp.disconnect();
	                System.err.println("FTP server refused connection.");
	                return false;
	            }
	        } catch (IOException e) {
	            if (ftp.isConnected()) {
	                try {
	                    ftp.disconnect();
	                } catch (IOException f) {
	                }
	            }
        	       System.err.println("Could not connect to server : " + e.getMessage());
	            return false;
	        }
	        try {
	            // Anonymous login; a refused login returns false, and the finally block below
	            // still logs out and disconnects.
	            if (!ftp.login(user, pass)) {
	                ftp.logout();
	                return false;
	            }
			// A missing remote folder (0) or any other error (-1) from changeRemoteDirectory ends
			// the download with false.
			if(fd.changeRemoteDirectory(ftp, remoteDirPath) == 0){ System.out.println("This directory does not exist on the ftp server:" +remoteDirPath+": contact your DB administrator."); return false;}	
			if(fd.changeRemoteDirectory(ftp, remoteDirPath) == -1) {
				System.out.println("Problem with this directory on the ftp server:" +remoteDirPath);
				return false;
				}	
				// Binary mode keeps the files byte for byte; passive mode makes the client open
				// the data connections.
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				  // Creates the local folder, one level only, so the version file and the contents
				  // have a place to land.
				  File dir = new File(localDirPath);
				  if (!dir.exists()) {
					dir.mkdir();          
					}
                // 4 (no local version file) or 5 (different version) downloads the version file
                // and then the folder; 1 means the copy is already current; 0, 2 and 3 are
                // failures.
                int versionStatus = fd.compareDocsVersion(ftp,remoteDirPath+"/DocsVersion.txt",localDirPath+File.separator+"DocsVersion.txt");	
                if(versionStatus == 4 || versionStatus == 5){
                    boolean dlStatus = fd.downloadFile(ftp, remoteDirPath+"/DocsVersion.txt",  localDirPath+File.separator+"DocsVersion.txt");
                        if(dlStatus==true){
                            // An empty current-directory name copies the files directly under the
                            // remote folder into the local folder itself.
                            dlStatus=fd.downloadDirectory(ftp, remoteDirPath, "",  localDirPath); 
                            if(dlStatus==true){
                                downloadStatus=true;
                                System.out.println("The documentation repertory has been successfully downloaded from the ftp server.");
                                }
                            else{
                                downloadStatus=false;
                            }
                        }
                        else{
                            downloadStatus=false;
                        }
                 }else if(versionStatus == 1){
                    downloadStatus=true;
                 }
                 else if(versionStatus == 0 || versionStatus == 2 ||versionStatus == 3 ){
                    downloadStatus=false;
                 }
        }catch (IOException e) {
        	System.err.println("Error :" + e.getMessage());
                downloadStatus=false;
    	} finally {
        	// Runs for every exit from the login and transfer block above, logging out and then
        	// disconnecting if still connected.
        	try {
        	    ftp.logout();
        	} catch (FTPConnectionClosedException e) {
        	    System.err.println("Server closed connection.");
        	    System.err.println(e.getMessage());
        	} catch (IOException e) {
        	    System.err.println(e.getMessage());
        	}
        	if (ftp.isConnected()) {
        	    try {
        	        ftp.disconnect();
        	    } catch (IOException e) {
        	        System.err.println("Error while disconnecting");
        	    }
        	}
    	}
	return downloadStatus;
	}

    /**
     * Mirrors the project's gallery, /path/photos/project_name on the FTP site, into
     * WORKING_DIRABS/photos when PhotosVersion.txt differs or is missing locally. The steps run in
     * order: version file, background image constructiondb.png, then the Thumbnails, ResizedPhotos
     * and PhotosIni folders; the first failure ends the chain with false. The background image is
     * the one buildWindow looks for at the next start.
     */
    private boolean downloadPhotos() {
		DBConnection connection = DBConnection.getConnection();
          boolean downloadStatus = false; 
          
          // The project name selects the gallery folder on the server.
          String galerie = connection.queryOneWord("select project_name from BROTHER_VERSION");

          String ftpDirAddress = connection.queryOneWord("select ftpsite from BROTHER_VERSION");
	   	String[] urlParts = ftpDirAddress.split("/");
		if(urlParts.length < 3) {
			System.err.println(ftpDirAddress+" is not a valid URL");
			return false;
		}
          	  String server = urlParts[2];
        	      String user = "anonymous"; 
        	      String pass = "BigBrowser"; 
		 String ftpPath = "";        
		 for(int i=3; i<urlParts.length;i++) {
			ftpPath += urlParts[i]+"/";
			}
		 String remoteDirPath = "/"+ftpPath+"photos/"+galerie;
        String localDirPath = CenterPrefs.WORKING_DIRABS + File.separator + "photos";
        
        FTPClient ftp = new FTPClient();
        FtpDownloader fd = new FtpDownloader();
        try {
            ftp.connect(server);
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                ftp.disconnect();
                System.err.println("FTP server refused connection.");
                return false;
            }
        } catch (IOException e) {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException f) {
                }
            }
           System.err.println("Could not connect to server : " + e.getMessage());
            return false;
        }
        try {
            if (!ftp.login(user, pass)) {
                ftp.logout();
                return false;
            }
            
			if(fd.changeRemoteDirectory(ftp, remoteDirPath) == 0){ System.out.println("This directory does not exist on the ftp server:" +remoteDirPath+": contact your DB administrator if you have photos of DB objects to add them."); return false;}	
			if(fd.changeRemoteDirectory(ftp, remoteDirPath) == -1) {
				System.out.println("Problem with this directory on the ftp server:" +remoteDirPath);
				return false;
				}	
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				  File dir = new File(localDirPath);
				  if (!dir.exists()) {
					dir.mkdir();          
					}
                // Same status codes as the documentation check: 4 or 5 downloads, 1 means current,
                // 0, 2 and 3 fail.
                int versionStatus = fd.comparePhotosVersion( ftp,remoteDirPath+"/PhotosVersion.txt",localDirPath+File.separator+"PhotosVersion.txt");	
				
				boolean ok = false ;
				// The local background path is the one buildWindow reads at startup.
				String remoteBackground=remoteDirPath+"/constructiondb.png";
				String localBackground=localDirPath+File.separator+"constructiondb.png";

                if(versionStatus == 4 || versionStatus == 5){
                    boolean versionDownloaded = fd.downloadFile(ftp, remoteDirPath+"/PhotosVersion.txt",  localDirPath+File.separator+"PhotosVersion.txt");
                        if(versionDownloaded==false){  downloadStatus=false;}
                        else{ ok = fd.downloadFile(ftp,remoteBackground,localBackground);
                            if(ok==false){  downloadStatus=false;}
                            else {
                                // Each sub-folder is saved under the same name inside the local
                                // photos folder, e.g. photos/Thumbnails.
                                ok = fd.downloadDirectory(ftp, remoteDirPath, "Thumbnails",  localDirPath); 
                                    if(ok==false){  downloadStatus=false;}
                                    else{ 
                                        ok = fd.downloadDirectory(ftp, remoteDirPath, "ResizedPhotos",  localDirPath);
                                        if(ok==false){  
                                            downloadStatus=false;
                                        } 
                                        else{
                                            ok = fd.downloadDirectory(ftp, remoteDirPath, "PhotosIni",  localDirPath);
                                            if(ok==false){  downloadStatus=false;}
                                            else{
                                                System.out.println("The photos repertory has been successfully downloaded from the ftp server.");
                                               downloadStatus=true;                                             
                                                }
                                            }
                                    }        
                            }
                        }
                }else if(versionStatus == 1){
                downloadStatus=true;
                }
                else if(versionStatus == 0 || versionStatus == 2 ||versionStatus == 3 ){
                  downloadStatus=false;
                }
            }
        catch (IOException e) {
        System.err.println("Error :" + e.getMessage());
                downloadStatus=false;
    	} finally {
        	try {
        	    ftp.logout();
        	} catch (FTPConnectionClosedException e) {
        	    System.err.println("Server closed connection.");
        	    System.err.println(e.getMessage());
        	} catch (IOException e) {
        	    System.err.println(e.getMessage());
        	}
        	if (ftp.isConnected()) {
        	    try {
        	        ftp.disconnect();
        	    } catch (IOException e) {
        	        System.err.println("Error while disconnecting");
        	    }
        	}
    	}
	return downloadStatus;
	}
	
    /**
     * Same shutdown as closing the window: save the tab list, close the connection, exit with
     * status 0.
     */
    void exitApplication()
    {
      saveScreens();
      if(connection != null){ connection.close();}
      System.exit(0);
    }

    /**
     * Closes the tab whose panel is source, found by identity in openPanels; a source that is not
     * open changes nothing. Object move, browser and history panels get their close calls before
     * the tab is removed.
     */
    void closeTab(Object source){
        for(int i = 0; i < openTabCount; i++){
          if(source == openPanels.elementAt(i))
          {
            JPanel panel = (JPanel)openPanels.elementAt(i);
            if(panel instanceof ObjectMovePanel)
            {
              ObjectMovePanel omp = (ObjectMovePanel)panel;
              omp.prepareClose();
              omp.close();
            }
            if(panel instanceof ObjectBrowserPanel)
            {
              ((ObjectBrowserPanel)panel).close();
            }
            if(panel instanceof ObjectHistoryPanel)
            {
              ((ObjectHistoryPanel)panel).close();
            }
            // The tab's check box sits at index i + 4 in the Windows menu, after the four fixed
            // entries.
            windowsMenu.remove(i+4);
            tabPane.removeTabAt(i);
            openPanels.removeElementAt(i);
            checkBoxItems.removeElementAt(i);
            openMenuItems.removeElementAt(i);
            openTabCount--;
            // Fires the tab pane's change event so the newly selected tab, or the gotosafemode
            // state when none is left, takes the toolbar.
            tabPane.refreshTabs();
            break;
          }
        }
    }

    /**
     * Gives every open object move, browser and history panel its close calls, then empties the
     * Windows menu tail, the tab pane and all tab lists and disables Close all tabs.
     */
    void closeAllTabs()
    {
      for(int i = 0; i < openTabCount; i++)
      {
        JPanel panel = (JPanel)openPanels.elementAt(i);
        if(panel instanceof ObjectMovePanel)
        {
          ObjectMovePanel omp = (ObjectMovePanel)panel;
          omp.prepareClose();
          omp.close();
        }
        if(panel instanceof ObjectBrowserPanel)
        {
          ((ObjectBrowserPanel)panel).close();
        }
        if(panel instanceof ObjectHistoryPanel)
        {
          ((ObjectHistoryPanel)panel).close();
        }
      }
      this.clearWindowsMenu();
      tabPane.removeAll();
      openPanels.removeAllElements();
      checkBoxItems.removeAllElements();
      openMenuItems.removeAllElements();
      openTabCount = 0;
      closeAllTabsItem.setEnabled(false);
    }

    /**
     * Shows the settings panel over the shared preference fields. OK recomputes WORKING_DIR for
     * the current database and saves all fifteen values in the current layout; cancel restores the
     * snapshot taken below, undoing any changes the panel made to the shared fields.
     */
    private void editPreferences()
    {
      String tmpCenter = CenterPrefs.CENTER;
      String tmpTool = CenterPrefs.TOOL;
      String tmpWorkingDir = CenterPrefs.WORKING_DIRABS;
      String tmpSDB = CenterPrefs.STARTING_DB;
      String tmpTrType = CenterPrefs.TRANSFERTYPE;
      String tmpSmtpHost = CenterPrefs.SMTP_HOST;
      String tmpObject = DefaultSettings.defaultObject;
      String tmpObjectType = DefaultSettings.defaultObjectType;
      String tmpObjectVersion = DefaultSettings.defaultObjectVersion;
      String tmpAction = DefaultSettings.defaultAction;
      String tmpActionVersion = DefaultSettings.defaultActionVersion;
      String tmpOutput = DefaultSettings.defaultOutput;
      String tmpOutputStatus = DefaultSettings.defaultOutputStatus;
      String tmpSerialPort = CenterPrefs.SERIALPORT;
      String tmpBaud = CenterPrefs.BAUDRATE;
	  
      if(JOptionPane.showConfirmDialog(this,new SettingsPanel(connection,this),"Set your preferences",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
      {  
        // Same derivation as after login: a BBdev or BBtest subfolder of the base directory for
        // dev and test, the base directory itself otherwise.
        CenterPrefs.WORKING_DIR = CenterPrefs.WORKING_DIRABS;
        
        if(DefaultSettings.currentDatabase.equals("DEV") && !CenterPrefs.WORKING_DIR.equals("**")){
            CenterPrefs.WORKING_DIR = CenterPrefs.WORKING_DIRABS + File.separator + "BBdev";
            File dest_dir = new File(CenterPrefs.WORKING_DIR);
            if(!dest_dir.exists()) {
                dest_dir.mkdir();
            }
        }
        if(DefaultSettings.currentDatabase.equals("TEST") && !CenterPrefs.WORKING_DIR.equals("**")){
            CenterPrefs.WORKING_DIR = CenterPrefs.WORKING_DIRABS + File.separator + "BBtest";
            File dest_dir = new File(CenterPrefs.WORKING_DIR);
            if(!dest_dir.exists()) {
                dest_dir.mkdir();
            }
        }

        try
        {
          // Overwrites the settings file in the fifteen-line layout that buildWindow reads back at
          // the next start.
          FileWriter writer = new FileWriter( CenterPrefs.INST_DIR + File.separator + "SolmeRio.settings", false);
          PrintWriter out = new PrintWriter( new BufferedWriter( writer ) );
          out.println ( CenterPrefs.CENTER );
          out.println ( CenterPrefs.TOOL );
          out.println ( CenterPrefs.WORKING_DIRABS );
          out.println ( CenterPrefs.STARTING_DB );
          out.println ( CenterPrefs.TRANSFERTYPE );
          out.println ( CenterPrefs.SMTP_HOST );
          out.println ( DefaultSettings.defaultObject );
          out.println ( DefaultSettings.defaultObjectType );
          out.println ( DefaultSettings.defaultObjectVersion );
          out.println ( DefaultSettings.defaultAction );
          out.println ( DefaultSettings.defaultActionVersion );
          out.println ( DefaultSettings.defaultOutput );
          out.println ( DefaultSettings.defaultOutputStatus );
          out.println ( CenterPrefs.SERIALPORT);
          out.println ( CenterPrefs.BAUDRATE);
          out.close();
        }
        catch(IOException io){
          io.printStackTrace();
        }
      }else
      {
         CenterPrefs.CENTER = tmpCenter;
         CenterPrefs.TOOL = tmpTool;
         CenterPrefs.WORKING_DIRABS = tmpWorkingDir;
         CenterPrefs.STARTING_DB = tmpSDB;
         CenterPrefs.TRANSFERTYPE = tmpTrType;
         CenterPrefs.SMTP_HOST = tmpSmtpHost;
         DefaultSettings.defaultObject = tmpObject;
         DefaultSettings.defaultObjectType = tmpObjectType;
         DefaultSettings.defaultObjectVersion = tmpObjectVersion;
         DefaultSettings.defaultAction = tmpAction;
         DefaultSettings.defaultActionVersion = tmpActionVersion;
         DefaultSettings.defaultOutput = tmpOutput;
         DefaultSettings.defaultOutputStatus = tmpOutputStatus;
         CenterPrefs.SERIALPORT = tmpSerialPort;
         CenterPrefs.BAUDRATE = tmpBaud; 
      }
  }

  /**
   * Lets the user pick a center from center_description and shows it in black; requires an open
   * connection.
   */
  void chooseCenter(ActionEvent e){
        String centerQuery = "select center from center_description";
		if(connection == null){
			JOptionPane.showMessageDialog(this,"need to be connected to database first");
			return;
		}
		Vector centerList = connection.queryOneColumn(centerQuery);
		JComboBox centerListComboBox = new JComboBox(centerList);
          if (JOptionPane.showConfirmDialog(this,centerListComboBox,"choose your center",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
          {
            CenterPrefs.CENTER = centerListComboBox.getSelectedItem().toString();
            statusLabel.setText("you have chosen "+CenterPrefs.CENTER);
            centerLabel.setText(CenterPrefs.CENTER);
            centerLabel.setForeground(Color.black);
          }
  }

  /**
   * Offers each tool as tool_id - tool, pairing the i-th tool_id row with the i-th tool row, and
   * stores only the text after the first " - ". Choosing 7 - Press sets TOOL to Press.
   */
  void chooseTool(ActionEvent e){
		String toolQuery = "select tool from tool_description";
		String toolToSend;
		String toolQuery1 = "select tool_id from tool_description";
		Vector toolList1;
			if(connection == null)
			{
			JOptionPane.showMessageDialog(null,"need to be connected to database first");
			return;
			}
		Vector toolList = connection.queryOneColumn(toolQuery);
		toolList1 = connection.queryOneColumn(toolQuery1);
		for(int i = 0; i < toolList.size(); i++){
		  toolList.setElementAt(toolList1.elementAt(i)+ " - " + toolList.elementAt(i), i);
		}
		JComboBox toolListComboBox = new JComboBox(toolList);
		if ( JOptionPane.showConfirmDialog(null,toolListComboBox,"choose your tool",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION )
		{
		  toolToSend = toolListComboBox.getSelectedItem().toString();
		  // indexOf finds the first separator and + 3 skips its three characters.
		  CenterPrefs.TOOL = toolToSend.substring(toolToSend.indexOf(" - ")+3);
		  statusLabel.setText("you have chosen "+CenterPrefs.TOOL);
		  toolIdField.setText(CenterPrefs.TOOL);
		  toolIdField.setForeground(Color.black);
		}
  }

  /**
   * Shows a file chooser inside a confirm dialog; on Yes the selected file's absolute path becomes
   * WORKING_DIRABS and its last name is displayed in black.
   */
  void chooseWorkingDir(ActionEvent e){
		JFileChooser fc = new JFileChooser();
		File chosenDirAbs;
		String chosenDir;
		if(JOptionPane.showConfirmDialog(null,fc,"choose your working directory",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
		{
		  chosenDirAbs = fc.getSelectedFile();
		  chosenDir = chosenDirAbs.getName();
		  CenterPrefs.WORKING_DIRABS = chosenDirAbs.getAbsolutePath();
		  statusLabel.setText("you have chosen "+CenterPrefs.WORKING_DIRABS);
		  workingDirField.setText(chosenDir);
		  workingDirField.setForeground(Color.black);
		}
	}

  /**
   * Returns the window to its login state: saves the tab list (after the first login only), closes
   * the connection, disables every data menu, removes all tabs, shows the login panel and asks
   * which database to use. Cancelling keeps the previous server settings, sets an empty status
   * text and gives the login panel an empty database name.
   */
  void connectDatabase(ActionEvent e)
  {
    if (!firstRun)
    {
      saveScreens();
    }

    if(connection != null){connection.close();}
    statusLabel.setText("not connected");
    updateButton.setEnabled(false);
    String statusText = "";
    String[] dbList = {"test","dev","production"};
    centerItem.setEnabled(false);
    toolItem.setEnabled(false);
    productionStatusMenu.setEnabled(false);
    treeViewerMenu.setEnabled(false);
    omoveItem.setEnabled(false);
    qualityControlMenu.setEnabled(false);
    tablesMenu.setEnabled(false);
    workStationsMenu.setEnabled(false);
    pluginsMenu.setEnabled(false);
    // Windows menu tail, tab pane and tab lists are cleared together so they stay aligned at zero
    // tabs.
    clearWindowsMenu();
    tabPane.removeAll();
    openPanels.removeAllElements();
    checkBoxItems.removeAllElements();
    openMenuItems.removeAllElements();
    openTabCount = 0;
    closeAllTabsItem.setEnabled(false);
    JComboBox dbListComboBox = new JComboBox(dbList);

    this.centerPanel.add(this.loginPanel, BorderLayout.NORTH);
    loginPanel.setVisible(true);

    String chosenDb = "";
    // Only Yes takes the chosen database; No and Cancel leave chosenDb empty.
    if(JOptionPane.showConfirmDialog(null,dbListComboBox,"choose database",JOptionPane.YES_NO_CANCEL_OPTION)==JOptionPane.YES_OPTION){
      chosenDb = dbListComboBox.getSelectedItem().toString();
    }
    // Same mapping as the startup selection in buildWindow, including the currentDatabase tag.
    if (chosenDb.equals("test")){
      dbServer = DefaultSettings.testServer;
      dbSchema = DefaultSettings.testSchema;
      dbPassword = DefaultSettings.testPassword;
      statusText = "connected to test DB";
      DefaultSettings.currentDatabase = "TEST";
    }

    if (chosenDb.equals("dev")){
      dbServer = DefaultSettings.devServer;
      dbSchema = DefaultSettings.devSchema;
      dbPassword = DefaultSettings.devPassword;
      statusText = "connected to dev DB";
      DefaultSettings.currentDatabase = "DEV";
    }
    
    if (chosenDb.equals("production")){
      dbServer = DefaultSettings.prodServer;
      dbSchema = DefaultSettings.prodSchema;
      dbPassword = DefaultSettings.prodPassword;
      statusText = "connected to production DB";
      DefaultSettings.currentDatabase = "PROD";
    }
    
    statusLabel.setText(statusText);
    loginPanel.setDatabase(dbServer, dbSchema,chosenDb);
  }

  void newNavigator(ActionEvent e)
  {
    // Each new navigator builds and shows itself; all windows share the static preference fields.
    frames.add(new MainFrame());
  }

  /**
   * Builds the help dialog with the version, the help address and the update button.
   */
  void showHelp(ActionEvent e)
  {
    JPanel helpPanel = new JPanel();
    helpPanel.setLayout(new VerticalFlowLayout());
    JLabel logoLabel = new JLabel("BigBrowser",
        new ImageIcon(ClassLoader.getSystemResource("solmerio/icons/logoIP2I.png")), SwingConstants.LEFT);
    logoLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    logoLabel.setIconTextGap(350);
    helpPanel.add(logoLabel);
    helpPanel.add(new JLabel("Version " + CenterPrefs.VERSIONNAME));
    helpPanel.add(new JLabel("If you need help, you can go to the BigBrowser web page:"));
    JPanel urlPanel = new JPanel();
    JButton goThereButton = new JButton("Go there");
    JPanel updatePanel = new JPanel();
    urlPanel.add(new JLabel(helpUrl));
    helpPanel.add(urlPanel);
    helpPanel.add(new JLabel("There you will find a tutorial, and also contact addresses."));
    updatePanel.add(new JLabel("You can update BigBrowser from here (Linux users) : "));
    // The same update button is added to each new help panel; it is enabled only while connected.
    updatePanel.add(updateButton);
    helpPanel.add(updatePanel);
    JOptionPane.showMessageDialog(this, helpPanel, "If you need help", JOptionPane.INFORMATION_MESSAGE);
  }

  // removes the tab entries that follow the fixed items of the Windows menu
  void clearWindowsMenu()
  {
    // Always removes index 4, so with seven items the loop runs three times and leaves the four
    // fixed entries.
    int itemCount = windowsMenu.getItemCount();
    for(int i = 4; i < itemCount; i++)
    {
      windowsMenu.remove(4);
    }
  }

  // stores the menu items of the open tabs so that they can be reopened at the next connection
  private void saveScreens()
  {
    // Walks the open tabs: object move, browser and history panels get their close calls, and Load
    // File entries are dropped from openMenuItems and openPanels without advancing i, so the next
    // entry is checked at the same index.
    int i = 0;
    while(i < openMenuItems.size())
    {
      if(((JMenuItem)openMenuItems.get(i)).getText().equalsIgnoreCase("OMove"))
      {
        JPanel panel = (JPanel)openPanels.elementAt(i);
        if(panel instanceof ObjectMovePanel)
        {
          ObjectMovePanel omp = (ObjectMovePanel)panel;
          omp.prepareClose();
          omp.close();
        }
      }
      if(((JMenuItem)openMenuItems.get(i)).getText().equalsIgnoreCase("OBrowser"))
      {
        JPanel panel = (JPanel)openPanels.elementAt(i);
        if(panel instanceof ObjectBrowserPanel)
        {
          ((ObjectBrowserPanel)panel).close();
        }
      }
      if(((JMenuItem)openMenuItems.get(i)).getText().equalsIgnoreCase("OHistory"))
      {
        JPanel panel = (JPanel)openPanels.elementAt(i);
        if(panel instanceof ObjectHistoryPanel)
        {
          ((ObjectHistoryPanel)panel).close();
        }
      }
      // Load File tabs are not written to the saved list and so are not restored at the next
      // login.
      if(((JMenuItem)openMenuItems.get(i)).getText().equalsIgnoreCase("Load File"))
      {
        openMenuItems.remove(i);
        openPanels.removeElementAt(i);
        continue;
      }
      i++;
    }
    try
    {
      FileOutputStream fileOut = new FileOutputStream(CenterPrefs.INST_DIR + File.separator + "SolmeRio.screens", false);
      BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
      // Java serialisation of the Vector of menu items; loadScreens reads it back and matches the
      // items by text only.
      ObjectOutputStream out = new ObjectOutputStream(bufferedOut);
      out.writeObject(openMenuItems);
      // Flushing the object stream pushes its buffered bytes to the file before the file stream is
      // closed.
      out.flush();
      fileOut.close();
    }
    catch(IOException io)
    {
      System.out.println("Output Problem : " + io);
      io.printStackTrace();
    }
  }

  public void updateCenterLabel()
  {
    centerLabel.setText(CenterPrefs.CENTER);
    centerLabel.setForeground(Color.black);
  }

  public void updateToolLabel()
  {
    toolIdField.setText(CenterPrefs.TOOL);
    toolIdField.setForeground(Color.black);
  }

  /**
   * Shows only the last element of WORKING_DIRABS, in black like the other updated labels.
   */
  public void updateWorkingDirLabel()
  {
    File fWDir = new File(CenterPrefs.WORKING_DIRABS);
    workingDirField.setText(fWDir.getName());
    workingDirField.setForeground(Color.black);
  }

  // reopens the tabs stored by saveScreens
  private void loadScreens()
  {
    // A missing file, as on a first run, or unreadable data is printed and ignored; tabs opened
    // before a failure stay open.
    try (FileInputStream fileIn = new FileInputStream(CenterPrefs.INST_DIR + File.separator + "SolmeRio.screens"))
    {
      BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
      ObjectInputStream in = new ObjectInputStream(bufferedIn);
      // The items are new deserialised objects, so openTab matches them by text, not identity.
      Vector savedItems = (Vector)in.readObject();
      for(int i = 0; i < savedItems.size(); i++)
      {
        openTab((JMenuItem)savedItems.get(i));
      }
      in.close();
    }
    catch(Throwable t)
    {
      System.out.println("Input Problem reading open tabs preferences: \n" + t);
      t.printStackTrace();
    }
  }

  /**
   * Opens a Transfer tab (entry 13) and loads fileName into it.
   */
  public void openTransfer(String fileName)
  {
    int tabCount = openTabCount;
    openTab((JMenuItem)menuItems.elementAt(13));
    // without write access no Transfer tab opens
    if(openTabCount > tabCount)
      ((TransferPanel)openPanels.elementAt(openTabCount - 1)).loadFile(fileName);
  }

  /**
   * Opens the tab named by item's text. A plug-in name goes to openPlugin; otherwise the matching
   * fixed entry's panel is created, appended to all tab lists and selected. Workstation panels (12
   * to 19) require WorkStations enabled and OMove requires omoveItem enabled. With read-only
   * access only entries 0 to 11 and 21 to 26 open, so Transfer, for instance, adds nothing.
   */
  public void openTab(JMenuItem item)
  {
    JPanel panel = new JPanel();
    boolean isPlugin = false;
    // Plug-in names are checked first, against the text of each Plug-ins menu item.
    for(int i = 0; i < pluginsMenu.getItemCount(); i++)
    {
      if(item.getText().equals(pluginsMenu.getItem(i).getText()))
      {
        isPlugin = true;
        break;
      }
    }
    if(isPlugin)
    {
      openPlugin(item);
      return;
    }
    // A text matching none of the 28 entries opens nothing.
    for(int i = 0; i < 28; i++)
    {
      if(item.getText().equals(((JMenuItem)menuItems.elementAt(i)).getText()))
      {
        if(i == 0){
          panel = new JPanel();
        }else if(i == 1){
          panel = new AssemblyRulesPanel();
        }else if(i == 2){
          panel = new JPanel();
        }else if(i == 3){
          panel = new InventoryBookmarksPanel();
        }else if(i == 4){
          panel = new InventoryPanel();
        }else if(i == 5){
          panel = new ViewTransfersPanel(this);
        }else if(i == 6){
          panel = new ReportPanel();
        }else if(i == 7){
          panel = new QueryBookmarksPanel();
        }else if(i == 8){
          panel = new StatisticsPanel();
        }else if(i == 9){
          panel = new VectorsPanel();
        }else if(i == 10){
          panel = new GrabberPanel();
        }else if(i == 11){
          panel = new FreeSqlPanel();
        }else if(i == 12 && workStationsMenu.isEnabled()){
          panel = new RegistrationPanel();
        }else if(i == 13 && workStationsMenu.isEnabled()){
          panel = new TransferPanel();
        }else if(i == 14 && workStationsMenu.isEnabled()){
          panel = new CalibrationPanel();
        }else if(i == 15 && workStationsMenu.isEnabled()){
          panel = new AssemblyPanel();
        }else if(i == 16 && workStationsMenu.isEnabled()){
          panel = new FileTreatment();
        }else if(i == 17 && workStationsMenu.isEnabled()){
          panel = new SpecialActionPanel();
        }else if(i == 18 && workStationsMenu.isEnabled()){
          panel = new RepairObjectPanel();
        }else if(i == 19 && workStationsMenu.isEnabled()){
          panel = new ChangeRecordStatusPanel();
        }else if(i == 21){
          panel = new ViewConnectionsPanel();
        }else if(i == 22){
          panel = new TablesDescriptionPanel();
        }else if(i == 23){
          panel = new AssemblyHistoryNavigatorPanel();
        }else if(i == 24){
          panel = new AssemblyHistoryViewerPanel();
        }else if(i == 25){
          panel = new ObjectBrowserPanel();
        }else if(i == 26){
          panel = new ObjectHistoryPanel();
        }else if(i == 27 && omoveItem.isEnabled()){
          panel = new ObjectMovePanel();
        }
        // workstation tabs are only reopened with write access
        if(workStationsMenu.isEnabled() || i < 12 || i > 20 && i < 27)
        {
          // The tab title and check box text come from the fixed entry, whose text equals item's
          // text.
          openMenuItems.add(item);
          openTabCount++;
          closeAllTabsItem.setEnabled(true);
          checkBoxItems.addElement(new JCheckBoxMenuItem(((JMenuItem)menuItems.elementAt(i)).getText(),true));
          ((JCheckBoxMenuItem)checkBoxItems.elementAt(openTabCount - 1)).addItemListener(checkBoxListener);
          windowsMenu.add(((JCheckBoxMenuItem)checkBoxItems.elementAt(openTabCount - 1)));
          openPanels.addElement(panel);
          tabPane.add(((JMenuItem)menuItems.elementAt(i)).getText(), (JPanel)openPanels.elementAt(openTabCount-1));
          tabPane.setSelectedIndex(openTabCount - 1);
        }
        break;
      }
    }
  }

    /**
     * Compares the integer version in BROTHER_VERSION with CenterPrefs.VERSION. A newer database
     * version, say 12 against 11, offers a download and always returns false, so the login stops
     * even after a successful download; an equal or older one returns true. A non-numeric version
     * throws NumberFormatException.
     */
    private boolean checkVersion(DBConnection connection){
		int dbVersionNb = Integer.parseInt(connection.queryOneWord("select version from BROTHER_VERSION"));
		if(dbVersionNb > CenterPrefs.VERSION){ 
			int q = JOptionPane.showConfirmDialog(this,"There is a new version of BigBrowser.\n Would you like to download the latest version ? \n (mandatory to access the DB)","Version expired",JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);
			boolean success = false;
                if(q == JOptionPane.YES_OPTION)
				{
                    // The automatic download is skipped on Windows and replaced by instructions
                    // for a manual download.
                    if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
                    {
					    JOptionPane.showMessageDialog(MainFrame.this, "The automatic download does not work under windows.\nDownload the solmerio.jar file directly from "+ftpUrl+"\n(don't forget to set the binary transaction mode)\nThen place this file in the lib directory of BigBrowser\nThen restart BigBrowser");
                    }
                    else
                    {
                        success = downloadJar();
                        if(success)
                        {
                            JOptionPane.showMessageDialog(MainFrame.this, "Download successful. \n Please restart BigBrowser.");
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(MainFrame.this, "Failed to download the new version. \n Please update manually.");
                        }
                    }
			    }
                // Unless the download succeeded, the user is told this version cannot be used.
                if(q==JOptionPane.NO_OPTION || q == JOptionPane.CLOSED_OPTION || !success)
                {
					JOptionPane.showMessageDialog(this, "For security reason your version of BigBrowser is unusable");	
				}
            return false;
		}
		return true;
	}
	
	/**
	 * Four single-value queries on BROTHER_VERSION; helpUrl and ftpUrl replace the built-in
	 * addresses for the rest of the session.
	 */
	private void loadVersionInfo(DBConnection connection){
        projectName = connection.queryOneWord("select project_name from BROTHER_VERSION");
		helpUrl = connection.queryOneWord("select website from BROTHER_VERSION");
		ftpUrl = connection.queryOneWord("select ftpsite from BROTHER_VERSION");
        DefaultSettings.barcodeFormat = connection.queryOneWord("select barcode_format from BROTHER_VERSION");
        setTitle("Welcome to the "+projectName+ " DataBase Navigator");
	}

	/**
	 * Fetches solmerio.jar from the directory named in ftpUrl over anonymous FTP into
	 * INST_DIR/lib, showing a wait cursor during the transfer. Returns true only when the whole
	 * file was retrieved and written.
	 */
	private boolean downloadJar(){
        // Same splitting as the photo download: part 2 is the server and the parts after it form
        // the remote directory.
        String[] urlParts = ftpUrl.split("/");
        if(urlParts.length < 3) {
                System.out.println(ftpUrl+" is not a valid URL");
                return false;
        }
        String server = urlParts[2];
        String user = "anonymous"; 
        String pass = "BigBrowser"; 
        String remoteDirPath = "";        
        for(int i=3; i<urlParts.length;i++){
                remoteDirPath += urlParts[i]+"/";
        }
        String remoteFilePath = "solmerio.jar";
        String localDirPath = CenterPrefs.INST_DIR + File.separator + "lib";
        String localFilePath = localDirPath + File.separator + "solmerio.jar";
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        FTPClient ftp = new FTPClient();
		// Echoes every FTP command and reply to standard output.
		ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));
        try {
            ftp.connect(server);
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                ftp.disconnect();
                System.err.println("FTP server refused connection.");
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return false;
            }
        } catch (IOException e) {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException f) {
                }
            }
            System.err.println("Could not connect to server : " + e.getMessage());
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return false;
        }
        try {
            if (!ftp.login(user, pass)) {
                ftp.logout();
                return false;
            }
            // Binary mode is needed so the jar's bytes are not altered in transit.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            // the installed jar is replaced only once the whole file has arrived
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // A failed retrieval returns false before anything is written locally.
            if (!ftp.retrieveFile(remoteDirPath + "/" + remoteFilePath, output)) {
                ftp.logout();
                return false;
            }
            // The whole jar is written in one step, replacing any existing file of that name.
            Files.write(Paths.get(localFilePath), output.toByteArray());
            ftp.logout();
        } catch (FTPConnectionClosedException e) {
            System.err.println("Server closed connection.");
            System.err.println(e.getMessage());
            return false;
        } catch (IOException e) {
            System.err.println(e.getMessage());
            return false;
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    System.err.println("Error while disconnecting");
                }
            }
            // Restores the normal cursor on every path out of the transfer block.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        return true;
	}

	/**
	 * Thin wrappers choosing the toolbar's state: gotosafemode, quit-only or read-only.
	 */
	private void enterSafeMode(){
        toolbar.gotosafemode();
	}
	private void enterQuitOnlyMode(){
		toolbar.gotosafemodeonlyquit();
	}
	private void enterReadOnlyMode(){
        toolbar.gotosafemodereadonly();
    }

    /**
     * Toolbar callbacks bound in buildWindow; they open tabs through openTab, so its access checks
     * apply.
     */
    public class LoadFileAction implements Function{
        public void run()
        {
          // Entry 16, Load File, which has no menu item and opens only with write access.
          openTab((JMenuItem)menuItems.elementAt(16));
        }
    }

    public class FreeSqlAction implements Function{
        public void run()
        {
          // Entry 11, Free SQL, available at any access level.
          openTab((JMenuItem)menuItems.elementAt(11));
        }
    }

    public class QuitAction implements Function{
        public void run()
        {
            exitApplication();
        }
    }

    // tab icon drawing a close cross in front of an optional icon
    class CloseTabIcon implements Icon
    {
      /**
       * Position of the last paint, in the tab pane's coordinates, used by getCloseBounds for hit
       * testing clicks.
       */
      private int lastX, lastY;
      private int iconWidth, iconHeight;
      private Icon fileIcon;

      /**
       * The cross area is 16 by 16 pixels; fileIcon may be null.
       */
      public CloseTabIcon(Icon fileIcon) {
        this.fileIcon = fileIcon;
        iconWidth = 16;
        iconHeight = 16;
      }

      /**
       * Draws a bevelled 14-pixel box (white top and left, gray bottom and right) holding a
       * three-pixel-wide black cross, restores the graphics colour, then paints the optional icon
       * to the right at x + 16.
       */
      public void paintIcon(Component c, Graphics g, int x, int y) {
        lastX = x;
        lastY = y;
        Color col = g.getColor();
        g.setColor(Color.white);
        g.drawLine(x + 1, y + 2, x + 12, y + 2);
        g.drawLine(x, y + 3, x, y + 14);
        g.setColor(Color.gray);
        g.drawLine(x + 1, y + 15, x + 12, y + 15);
        g.drawLine(x + 13, y + 3, x + 13, y + 14);
        g.setColor(Color.black);
        g.drawLine(x + 3, y + 5, x + 10, y + 12);
        g.drawLine(x + 3, y + 6, x + 9, y + 12);
        g.drawLine(x + 4, y + 5, x + 10, y + 11);
        g.drawLine(x + 10, y + 5, x + 3, y + 12);
        g.drawLine(x + 10, y + 6, x + 4, y + 12);
        g.drawLine(x + 9, y + 5, x + 3, y + 11);
        g.setColor(col);
        if (fileIcon != null)
          fileIcon.paintIcon(c, g, x + iconWidth, y + 2);
      }

      /**
       * The width covers the cross plus the optional icon, e.g. 16 + 12 = 28 for a 12-pixel icon.
       */
      public int getIconWidth() {
        return iconWidth + (fileIcon != null? fileIcon.getIconWidth() : 0);
      }

      public int getIconHeight() {
        return iconHeight;
      }

      /**
       * Bounds of the cross as drawn last; before the first paint they start at 0, 0.
       */
      public Rectangle getCloseBounds() {
        return new Rectangle(lastX, lastY, iconWidth, iconHeight);
      }
    }

    /**
     * Tab pane whose tabs carry a CloseTabIcon; a left click on the cross closes that tab and a
     * right click opens a menu to close the selected tab or all tabs.
     */
    class ClosableTabbedPane extends JTabbedPane implements MouseMotionListener, MouseListener
    {
      JPopupMenu popupMenu = new JPopupMenu();
      JMenuItem closeTabItem = new JMenuItem("Close this tab");
      JMenuItem closeAllItem = new JMenuItem("Close all tabs");

      public ClosableTabbedPane()
      {
        // Closes the selected tab, which need not be the one under the right click.
        closeTabItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
              Component panel = ClosableTabbedPane.this.getSelectedComponent();
              closeTab(panel);
            }
          });
        popupMenu.add(closeTabItem);
        closeAllItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
              closeAllTabs();
            }
          });
          popupMenu.add(closeAllItem);
          addMouseListener(this);
          addMouseMotionListener(this);
      }

      /**
       * Fires the change event so the listener in buildWindow rebinds the toolbar after a close.
       */
      public void refreshTabs()
      {
        fireStateChanged();
      }

          /**
           * JTabbedPane.add(String, Component), used throughout the frame, routes here, so every
           * tab added that way gets a close icon.
           */
          public void addTab(String title, Component c)
          {
            addClosableTab(title, c, null);
          }

          public void addClosableTab(String title, Component c, Icon icon)
          {
            super.addTab(title, new CloseTabIcon(icon), c);
          }      
      public void mouseMoved(MouseEvent e){}

      public void mouseDragged(MouseEvent e){}

      /**
       * A right click with any tab open shows the popup; other clicks find the tab under the
       * pointer and close it only when the click falls inside that tab's cross bounds.
       */
      public void mouseClicked(MouseEvent e)
      {
                if((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 && openTabCount > 0){
                  popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }else{
                  // Returns -1 when the click is not on a tab header.
                  int idx = getUI().tabForCoordinate(this, e.getX(),e.getY());

                  if(openTabCount == 0 || idx < 0){
                          return;
                  }
                  // Tabs added through addTab all carry a CloseTabIcon, so the cast holds for
                  // them.
                  if(((CloseTabIcon)getIconAt(idx)).getCloseBounds().contains(e.getX(), e.getY()))
                  {
                    Component panel = getComponentAt(idx);
                    closeTab(panel);
                  } 
                }
      }

      public void mouseEntered(MouseEvent e){}

      public void mouseExited(MouseEvent e){}

      public void mousePressed(MouseEvent e){}

      public void mouseReleased(MouseEvent e){}

        public void showUncommittedWarning() {
            JOptionPane.showMessageDialog(this, "Warning: you have changed data, but you have not committed\n" +
                                                "the changes to the database. To commit them, you should always use\n" +
                                                "the \"Commit changes\" button in the toolbar.",
                                                "Uncommitted changes",
                                                JOptionPane.WARNING_MESSAGE);
        }

    }

    /**
     * Output stream that discards every byte written to it.
     */
    private class NullOutputStream extends java.io.OutputStream
    {
        public void write(int b) throws java.io.IOException
        {
        }
    }

    /**
     * Closes a tab when its Windows menu check box changes state; boxes are created checked, so
     * the first change is the user unchecking one.
     */
    class CheckBoxListener implements ItemListener
    {
      public void itemStateChanged(ItemEvent e)
      {
        ItemSelectable is = e.getItemSelectable();
        // The check box leaves the menu first; the loop then finds its index by identity in
        // checkBoxItems.
        windowsMenu.remove((JCheckBoxMenuItem)is);
        for(int i = 0; i < MainFrame.this.openTabCount; i++){
          is = e.getItemSelectable();
          if(is == MainFrame.this.checkBoxItems.elementAt(i)){
            JPanel panel = (JPanel)MainFrame.this.openPanels.elementAt(i);
            if(panel instanceof ObjectMovePanel)
            {
              ObjectMovePanel omp = (ObjectMovePanel)panel;
              omp.prepareClose();
              omp.close();
            }
            if(panel instanceof ObjectBrowserPanel)
            {
              ((ObjectBrowserPanel)panel).close();
            }
            if(panel instanceof ObjectHistoryPanel)
            {
              ((ObjectHistoryPanel)panel).close();
            }
            // Removes the tab and the matching entries at the same index so the lists stay
            // aligned.
            MainFrame.this.tabPane.removeTabAt(i);
            MainFrame.this.openPanels.removeElementAt(i);
            MainFrame.this.checkBoxItems.removeElementAt(i);
            MainFrame.this.openMenuItems.removeElementAt(i);
            MainFrame.this.openTabCount--;

            if (MainFrame.this.openTabCount == 0)
            {
              MainFrame.this.closeAllTabsItem.setEnabled(false);
            }
            break;
          }
        }
      }
    }

    /**
     * Opens a new tab for a fixed menu entry, found by identity among the 28 entries. It makes no
     * access check itself, because each entry sits in a menu, or is an item, that stays disabled
     * without the access it needs.
     */
    class MenuOpenListener implements ActionListener
    {
      public void actionPerformed(ActionEvent e){
        Object source = e.getSource();
        JPanel panel = new JPanel();
        for(int i = 0; i < 28; i++)
        {
          if(source == menuItems.elementAt(i))
          {
            if(i == 0){
              panel = new JPanel();
            }else if(i == 1){
              panel = new AssemblyRulesPanel();
            }else if(i == 2){
                panel = new JPanel();
            }else if(i == 3){
              panel = new InventoryBookmarksPanel();
            }else if(i == 4){
              panel = new InventoryPanel();
            }else if(i == 5){
              panel = new ViewTransfersPanel(MainFrame.this);
            }else if(i == 6){
              panel = new ReportPanel();
            }else if(i == 7){
              panel = new QueryBookmarksPanel();
            }else if(i == 8){
              panel = new StatisticsPanel();
            }else if(i == 9){
              panel = new VectorsPanel();
            }else if(i == 10){
              panel = new GrabberPanel();
            }else if(i == 11){
              panel = new FreeSqlPanel();
            }else if(i == 12){
              panel = new RegistrationPanel();
            }else if(i == 13){
              panel = new TransferPanel();
            }else if(i == 14){
              panel = new CalibrationPanel();
            }else if(i == 15){
              panel = new AssemblyPanel();
            }else if(i == 16){
              panel = new FileTreatment();
            }else if(i == 17){
              panel = new SpecialActionPanel();
            }else if(i == 18){
              panel = new RepairObjectPanel();
            }else if(i == 19){
              panel = new ChangeRecordStatusPanel();
            }else if(i == 21){
              panel = new ViewConnectionsPanel();
            }else if(i == 22){
              panel = new TablesDescriptionPanel();
            }else if(i == 23){
              panel = new AssemblyHistoryNavigatorPanel();
            }else if(i == 24){
              panel = new AssemblyHistoryViewerPanel();
            }else if(i == 25){
              panel = new ObjectBrowserPanel();
            }else if(i == 26){
              panel = new ObjectHistoryPanel();
            }else if(i == 27){
              panel = new ObjectMovePanel();
            }
            // The source object itself is stored, so saveScreens serialises the real menu item.
            openMenuItems.add(source);
            openTabCount++;
            checkBoxItems.addElement(new JCheckBoxMenuItem(((JMenuItem)menuItems.elementAt(i)).getText(),true));
            ((JCheckBoxMenuItem)checkBoxItems.elementAt(openTabCount - 1)).addItemListener(checkBoxListener);
            windowsMenu.add(((JCheckBoxMenuItem)checkBoxItems.elementAt(openTabCount - 1)));
            openPanels.addElement(panel);
            tabPane.add(((JMenuItem)menuItems.elementAt(i)).getText(), (JPanel)openPanels.elementAt(openTabCount-1));
            tabPane.setSelectedIndex(openTabCount - 1);
            tabPane.repaint();
            closeAllTabsItem.setEnabled(true);
            break;
          }
        }
      }
    }

    /**
     * After confirmation, runs downloadJar when the help dialog's update button is pressed; on
     * Windows only a pointer to an update script is shown.
     */
    private class UpdateButtonListener implements ActionListener
    {
          private MainFrame owner;
          public UpdateButtonListener(MainFrame owner) { this.owner = owner; }
          public void actionPerformed(ActionEvent a)
          {
              if(a.getSource() == updateButton)
              {
                int onChoice = JOptionPane.showConfirmDialog(owner, "This will update your BigBrowser version to the lastest one.\n Do you want to continue?","Update", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                boolean success = false;
                if(onChoice == JOptionPane.YES_OPTION)
                {
                    if(System.getProperty("os.name").toLowerCase().startsWith("windows"))
                    {
                     JOptionPane.showMessageDialog(owner, "The update doesn't work with Windows.\nPlease use the BBUpdater.bat script in your ./SolmeRio/ directory");
                    }
                    else
                    {
                        success = downloadJar();
                        if(success)
                        {
                            JOptionPane.showMessageDialog(owner, "Download successful. \n Please restart BigBrowser.");
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(owner, "Failed to download the new version. \n Please update manually.");
                        }
                    }
                }
              }
          }
    }

    /**
     * FTP helpers for the photo and documentation downloads; they work within the client's current
     * session and its binary and passive settings.
     */
    public class FtpDownloader
    {
        /**
         * Downloads each entry listed in parentDir/currentDir, except . and .., to
         * saveDir/currentDir/name, stopping at the first failure. With parent /p/photos/P, current
         * Thumbnails and save folder /w/photos, a.jpg goes from /p/photos/P/Thumbnails/a.jpg to
         * /w/photos/Thumbnails/a.jpg. An empty or null listing counts as success.
         */
        public boolean downloadDirectory( FTPClient client, String parentDir, String currentDir, String saveDir ) throws IOException{
            String dirToList = parentDir + "/" + currentDir;
            FTPFile[] subFiles=client.listFiles(dirToList);
            if (subFiles != null && subFiles.length > 0){
                for(FTPFile aFile : subFiles) {
                    String currentFileName = aFile.getName();
                    if(!currentFileName.equals(".") && !currentFileName.equals("..")) {
                        String remoteFilePath = dirToList +"/" + currentFileName;
                        String newDirPath =saveDir + File.separator + currentDir +File.separator +currentFileName;               
                        boolean downloaded = downloadFile(client,remoteFilePath, newDirPath);
                        if (!downloaded){
                            System.out.println("COULD NOT download the (ftp) file: " + remoteFilePath);
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Retrieves one remote file into localFilePath, creating the parent folder (one level)
         * first. The local file is created or truncated before the transfer starts; the stream is
         * closed in every case and the client's success flag is returned.
         */
        public boolean downloadFile(FTPClient client, String remoteFilePath, String localFilePath) throws IOException{
            File localFile = new File(localFilePath);
            File localDir = localFile.getParentFile();
            if(!localDir.exists()){ localDir.mkdir();}
            OutputStream output = new BufferedOutputStream(new FileOutputStream(localFile));
            try{
                return client.retrieveFile(remoteFilePath, output);
            }
            catch(IOException e) {
                throw e;
            }finally {
                if (output != null) {
                    output.close();
                }
            }
        }

        // returns 0 if the directory does not exist, -1 on another error, 1 otherwise
        public int changeRemoteDirectory(FTPClient client,String remoteDirPath) throws IOException {
            // The reply code decides the result: 550 (file unavailable) gives 0, any other non-2xx
            // reply gives -1.
            client.changeWorkingDirectory(remoteDirPath);
            int replyCode = client.getReplyCode();
            if(replyCode == FTPReply.FILE_UNAVAILABLE){ return 0;}
            else if(!FTPReply.isPositiveCompletion(replyCode)){
                return -1;
            }
            return 1;
        }

        // returns 0 on error, 1 if up to date, 2 if missing on the server, 3 if unreadable, 4 if missing locally, 5 if out of date
        public int comparePhotosVersion(FTPClient client,String remoteFile,String localFile)
        {
          ByteArrayOutputStream output = null; 
          try{
            output = new ByteArrayOutputStream();
            // Reads the remote version file into memory; the reply code is checked before the
            // success flag, so a 550 reply reports a missing file (2) rather than a read problem
            // (3).
            boolean retrieved = client.retrieveFile(remoteFile, output);
            int code = client.getReplyCode();

            if(code == FTPReply.FILE_UNAVAILABLE)
            {
              System.out.println("No photos of DB objects are available on the ftp server: contact your DB administrator to add yours.");
              return 2;
            }
            if(!retrieved)
            {
              System.out.println("Problem with the file PhotosVersion.txt on the ftp server");
              return 3;
            }
            // The remote text is trimmed; local lines are joined without separators and trimmed,
            // so v3 followed by a newline remotely and v3 locally compare equal.
            String remoteContent = output.toString("UTF-8").trim();
            if(!Files.exists(Paths.get(localFile),LinkOption.NOFOLLOW_LINKS)) {
              System.out.println("No photos of DB objects are available locally: we download them from the ftp site.");
              return 4;
            }

            List<String> localLines = Files.readAllLines(Paths.get(localFile),Charset.forName("UTF-8"));
            String localContent = ""; 
            for(String line : localLines){
              localContent += line;
            }
            // Any difference, not only a newer remote version, counts as out of date.
            int status = remoteContent.compareTo(localContent.trim());
            if(status == 0){
              System.out.println("The local photos repertory is up to date compared with the one on the ftp server.");
              return 1;
            }
            else
            {
              System.out.println("The local photos repertory is out of date: we download it.");
              return 5;		 
            }
          }
          catch(Exception e){
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
            return 0;
          }
          finally
          {
            try
            {
              if(output != null)
              { 
                output.close();
              }
            }
            catch(IOException io)
            {
              io.printStackTrace();
            }
          }  
        }

        // same return codes as comparePhotosVersion
        public int compareDocsVersion(FTPClient client,String remoteFile,String localFile){
            ByteArrayOutputStream output = null; 
            try
            {
              output = new ByteArrayOutputStream();
              // Same steps as comparePhotosVersion, applied to DocsVersion.txt with documentation
              // messages.
              boolean retrieved = client.retrieveFile(remoteFile, output);
              int code = client.getReplyCode();

              if(code == FTPReply.FILE_UNAVAILABLE)
              {
                System.out.println("No documentations are available on the ftp server: contact your DB administrator");
                return 2;
              }
              if(!retrieved)
              {
                System.out.println("Problem with the file DocsVersion.txt on the ftp server");
                return 3;
              }
              String remoteContent = output.toString("UTF-8").trim();
              if(!Files.exists(Paths.get(localFile),LinkOption.NOFOLLOW_LINKS)) {
                System.out.println("No documentation for BigBrowser is available locally: we download it from the ftp site.");
                return 4;
              }

              List<String> localLines = Files.readAllLines(Paths.get(localFile),Charset.forName("UTF-8"));
              String localContent = ""; 
              for(String line : localLines){
                localContent += line;
              }
              int status = remoteContent.compareTo(localContent.trim());
              if(status == 0){
                System.out.println("The local documentation repertory is up to date compared with the one on the ftp server.");
                return 1;
              }
              else
              {
                System.out.println("The local documentation repertory is out of date: we download it.");
                return 5;		 
              }
            }
            catch(Exception e){
                System.err.println("Error: " + e.getMessage());
                e.printStackTrace();
                return 0;
            } finally
            {
              try
              {
                if(output != null) output.close();
              } catch(IOException io)
              {
                io.printStackTrace();
              }
            }
        }
    }

    // draws its image centred in the component
    protected class ImagePanel extends JComponent{
        /**
         * Image drawn at its natural size, never scaled to the panel.
         */
        private Image image;
        private int panelWidth, panelHeight;
        private int imageWidth, imageHeight;

        public ImagePanel(Image image){ this.image = image; }

        @Override
        protected void paintComponent(Graphics g) {
            panelWidth = getWidth();
            panelHeight = getHeight();
            // getWidth and getHeight return -1 while the size is still unknown; passing this as
            // observer lets the component repaint once it arrives.
            imageWidth = image.getWidth(this);
            imageHeight = image.getHeight(this);
            // Centres the image: in an 800 by 600 panel a 400 by 300 image is drawn at 200, 150; a
            // larger image gets negative offsets and is clipped on both sides.
            g.drawImage(image, panelWidth/2-imageWidth/2,
                    panelHeight/2-imageHeight/2, this);
        }
    }

    /**
     * Accepts file names ending in .java.
     */
    class JavaFileFilter implements FilenameFilter
    {
      public boolean accept(File dir, String name)
      {
        return name.endsWith(".java");
      }
    }

    /**
     * Accepts file names ending in .class; loadPlugins uses it to list plug-in classes.
     */
    class ClassFileFilter implements FilenameFilter
    {
      public boolean accept(File dir, String name)
      {
        return name.endsWith(".class");
      }
    }
}
