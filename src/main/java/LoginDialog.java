/*
 * Builds the login panel: a title strip above a form. A form row for server, language, user or
 * password appears only when its session parameter is empty. User and password rows also appear
 * when auto login is off. init must run before the form methods, because it fills the language
 * list that initFields reads and creates the fields that loginIsPossible and connect use. A login
 * starts from the button, from Enter in a field, or once from an AutoLogin thread on the first
 * init. connect passes the field values to Session.connect and acts on the returned code.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class LoginDialog
extends Panel
implements KeyListener
{

    /**
     * Display names in the order German, then English; index 0 maps to "de" and index 1 to "en" in
     * connect and initFields. Filled by init and shared by all instances.
     */
    private static String[] languageText;


    private Panel title;

    private Label hostNameLabel;
    private TextField hostNameField;
    private Label languageLabel;
    private Choice languageChoice;
    private Label userNameLabel;
    private TextField userNameField;
    private Label passwordLabel;
    private TextField passwordField;

    private Panel loginPanel;

    private Button loginButton;
    private Button logoutButton;

    /**
     * True until the end of the first init, so auto login can start only once per instance even if
     * init runs again.
     */
    private boolean firstInit;

    public LoginDialog()
    {
        setLayout(new BorderLayout());

        title = new Panel(new GridBagLayout());
        title.setBackground(Layout.ColorDialogTitleBackground);

        GridBagConstraints c = new GridBagConstraints();

        // The first label gets all extra width (weightx 100) and is anchored west, which pushes
        // the second label, with weightx 0, to the right end of the same row.
        Label l = new Label("GeoShop Client Version 2012.0u");
        l.setFont(new Font(Session.getFont(), Font.PLAIN, 18));
        l.setForeground(Layout.ColorDialogTitleText);
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 100;
        title.add(l, c);

        l = new Label("(c) Example Corp, 1998-2016");
        l.setFont(new Font(Session.getFont(), Font.PLAIN, 18));
        l.setForeground(Layout.ColorDialogTitleText);
        c.weightx = 0;
        title.add(l, c);

        loginPanel = new Panel();
        loginPanel.setLayout(new GridBagLayout());

        firstInit = true;
        AutoLoginDone = false;
    }

    /**
     * Adds one form row: the label takes a single cell and the component takes the rest of the row
     * (REMAINDER), so each call starts a new row. It changes gridwidth on the caller's shared
     * constraints, while fill and insets set by the caller carry over. aPanel must use a
     * GridBagLayout or the cast fails.
     */
    protected void addLabelAndTextField(
        Panel aPanel,
        GridBagConstraints c,
        Label aLabel,
        Component aComponent
    )
    {
        GridBagLayout gridbag = (GridBagLayout)aPanel.getLayout();

        c.gridwidth = 1;
        gridbag.setConstraints(aLabel, c);
        aPanel.add(aLabel);

        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(aComponent, c);
        aPanel.add(aComponent);
    }

    protected void initFields()
    {
        String param;

        // Clearing first keeps repeated calls from stacking duplicate rows; every field is rebuilt
        // and refilled from the session parameters.
        loginPanel.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 5, 1, 5);


        hostNameLabel = new Label(Session.getString("loginDialog.serverNameLabel"));
        hostNameLabel.setForeground(Layout.ColorDialogText);

        hostNameField = new TextField(20);
        hostNameField.setForeground(Layout.ColorDialogTextfieldForeground);
        hostNameField.setBackground(Layout.ColorDialogTextfieldBackground);

        param = Session.getParam("server");
        hostNameField.setText(param);
        // With a preset server the field is filled but never added to the panel, so it stays out
        // of sight yet still supplies the host to loginIsPossible and connect.
        if(param.equals(""))
            addLabelAndTextField(loginPanel, c, hostNameLabel, hostNameField);

        hostNameField.addKeyListener(this);


        languageLabel = new Label(Session.getString("loginDialog.languageLabel"));
        languageLabel.setForeground(Layout.ColorDialogText);

        languageChoice = new Choice();
        languageChoice.setForeground(Layout.ColorDialogTextfieldForeground);
        languageChoice.setBackground(Layout.ColorDialogTextfieldBackground);
        // Relies on languageText having been filled by init.
        for(int i = 0; i < languageText.length; i++)
            languageChoice.addItem(languageText[i]);

        param = Session.getParam("language");
        // A language chosen here at an earlier login is offered again, with that choice.
        if(languageChosen)
            languageChoice.select(param.equals("en") ? 1 : 0);
        if(param.equals("") || languageChosen)
            addLabelAndTextField(loginPanel, c, languageLabel, languageChoice);


        userNameLabel = new Label(Session.getString("loginDialog.userNameLabel"));
        userNameLabel.setForeground(Layout.ColorDialogText);

        userNameField = new TextField(20);
        userNameField.setForeground(Layout.ColorDialogTextfieldForeground);
        userNameField.setBackground(Layout.ColorDialogTextfieldBackground);

        param = Session.getParam("user");
        userNameField.setText(param);
        // User and password rows are always laid out but hidden when a preset value exists and
        // auto login is on. Keeping them in the layout lets connect reveal them after a rejected
        // login without rebuilding the form.
        addLabelAndTextField(loginPanel, c, userNameLabel, userNameField);
        userNameLabel.setVisible(false);
        userNameField.setVisible(false);
        if(param.equals("") || !Layout.AutoLogin)
        {
            userNameLabel.setVisible(true);
            userNameField.setVisible(true);
        }

        userNameField.addKeyListener(this);


        passwordLabel = new Label(Session.getString("loginDialog.passwordLabel"));
        passwordLabel.setForeground(Layout.ColorDialogText);

        passwordField = new TextField(20);
        passwordField.setForeground(Layout.ColorDialogTextfieldForeground);
        passwordField.setBackground(Layout.ColorDialogTextfieldBackground);
        passwordField.setEchoCharacter('*');

        param = Session.getParam("password");
        passwordField.setText(param);
        addLabelAndTextField(loginPanel, c, passwordLabel, passwordField);
        passwordLabel.setVisible(false);
        passwordField.setVisible(false);
        if(param.equals("") || !Layout.AutoLogin)
        {
            passwordLabel.setVisible(true);
            passwordField.setVisible(true);
        }

        passwordField.addKeyListener(this);


        loginButton = new Button(Session.getString("loginDialog.loginButton"));
        loginButton.setBackground(Layout.ColorDialogButtonBackground);
        // Both buttons start disabled; init enables the login button when all three values are
        // present, and the logout button is never enabled here.
        loginButton.disable();

        logoutButton = new Button(Session.getString("loginDialog.logoutButton"));
        logoutButton.setBackground(Layout.ColorDialogButtonBackground);
        logoutButton.disable();

        validate();
    }

    /**
     * Example: with server, user and password all preset, AutoLogin on and this the first call,
     * the thread is started and no buttons are added; on any later call the buttons go into the
     * command bar.
     */
    public void init()
    {
        add("North", title);
        add("Center", loginPanel);

        // Filled before initFields, which reads it.
        languageText = new String[2];
        languageText[0] = Session.getString("loginDialog.languageGerman");
        languageText[1] = Session.getString("loginDialog.languageEnglish");

        initFields();

        loginButton.enable(loginIsPossible());

        loginButton.requestFocus();

        ShopDialog.setStatus(Session.getString("commandStatus.readyCommand"));

        if(
            loginIsPossible()
            && firstInit
            && Layout.AutoLogin
        )
        {
            AutoLogin l=new AutoLogin();
            l.start();

            // Set once the auto-login thread has been started, not once the login has succeeded.
            LoginDialog.AutoLoginDone = true;
        }
        else
        {
            ShopDialog.addCommandButton(loginButton);
            ShopDialog.addCommandButton(logoutButton);
        }

        firstInit = false;
    }

    /**
     * True only when host, user and password are all non-null and non-empty; the host counts even
     * when its field is not shown.
     */
    public boolean loginIsPossible()
    {
        return
            (
                hostNameField.getText() != null
                && !hostNameField.getText().equals("")
            )
            && (
                userNameField.getText() != null
                && !userNameField.getText().equals("")
            )
            && (
                passwordField.getText() != null
                && !passwordField.getText().equals("")
            )
        ;
    }

   public static boolean AutoLoginDone = false;
   private static boolean languageChosen = false;

   // Waits until the dialog is on screen, then logs in with the preset values.
   public class AutoLogin
   extends Thread
   {
        /**
         * isShowing and connect resolve to the enclosing dialog. The loop polls every 250 ms and
         * ignores interruptions, so the login waits until the panel is on screen.
         */
        public void run()
        {
            Log.debug("AutoLogin started.");

            while( !isShowing() )
            {
                try { sleep(250); } catch(Exception e) {}
            }

            connect();
        }
    }

     /**
      * Does nothing unless all three values are present. If the language choice was added to the
      * form, its selection is written to the session parameters and languageChosen is set, so
      * later forms show the choice again.
      */
     public void connect()
    {
        if(!loginIsPossible()) return;

        ShopDialog.setStatus(Session.getString("commandStatus.Login"));

        if(languageChoice.getParent() != null)
        {
            Session.params.put("language", languageChoice.getSelectedIndex() == 0 ? "de" : "en");
            languageChosen = true;
        }
        int c=Session.connect(
            hostNameField.getText(),
            userNameField.getText(),
            passwordField.getText()
        );

        // -1 loads the string resources for the session language and switches to the main dialog.
        // 1000 reports an unknown user or password and reveals the hidden user and password rows;
        // validate re-lays out the panel so they take space. Any other code is shown as a network
        // error with the code appended, e.g. a code of 7 gives that message followed by 7.
        switch(c)
        {

            case -1:

                StringResource.loadResources(Session.baseURL, Session.getLanguage());
                ShopDialog.setDialog(ShopDialog.MainDialogId);

                break;

            case 1000:

                ShopDialog.setStatus(Session.getString("commandStatus.unknownUserPassword"));
                userNameLabel.setVisible(true);
                userNameField.setVisible(true);
                passwordLabel.setVisible(true);
                passwordField.setVisible(true);
                validate();

                break;

            default:

                ShopDialog.setStatus(Session.getString("commandStatus.networkErrorWithState")+c);
        }
    }


    public void keyPressed(KeyEvent e) {}
    /**
     * Enter ('\n') starts a login. Any other released key re-evaluates whether login is possible
     * and puts both buttons into the command bar, so a session that got no buttons in init gains
     * them once the user types.
     */
    public void keyReleased(KeyEvent e)
    {
        if(e.getKeyChar()=='\n') connect();

        else
        {
            loginButton.enable(loginIsPossible());
            ShopDialog.addCommandButton(loginButton);
            ShopDialog.addCommandButton(logoutButton);
        }
    }
    public void keyTyped(KeyEvent e) {}


    /**
     * Old-style AWT action handler: returns true only for the login button, marking the event
     * handled; other targets return false so the event passes on.
     */
    public boolean action(Event e, Object obj)
    {
        if(e.target == loginButton)
        {
            connect();
            return true;
        }

        else
        {
            return false;
        }
    }
}
