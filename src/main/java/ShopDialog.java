/*
 * Holds the shop's dialog area and status bar as static state, so other classes switch dialogs,
 * set the status text and add command buttons through static calls. init must run before any of
 * those calls: it builds a card layout for the dialogs and a status row below it, then shows the
 * login dialog. setDialog creates a fresh dialog of the named kind, adds it as a new card and
 * shows it, and action forwards events to the dialog shown last.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;

public class ShopDialog extends Panel {

  /**
   * These ids are compared by reference in setDialog and there replaced by the created dialog's
   * toString(), which also serves as its card name.
   */
  public static String LoginDialogId = "login";
  public static String MainDialogId = "main";
  public static String CPDialogId = "cp";

  private static Panel shopDialog;

  private static Panel dialogPanel;
  private static CardLayout dialogLayout;

  private static LoginDialog loginDialog;
  public static MainDialog mainDialog;
  private static CPDialog cpDialog;

  /**
   * The dialog shown last; action forwards to it, and init sets it before any event can arrive.
   */
  private static Panel actDialog = null;

  private static Panel statusPanel;
  private static Label statusLabel;
  private static GridBagConstraints statusLabelConstraints;
  private static GridBagConstraints buttonConstraints;

  public ShopDialog () {
    shopDialog = this;
  }

  public void init () {
    setLayout (new BorderLayout ());

    setBackground (Layout.ColorDialogBackground);

    dialogPanel = new Panel ();
    dialogLayout = new CardLayout ();
    dialogPanel.setLayout (dialogLayout);
    add ("Center", dialogPanel);

    // status panel
    statusPanel = new Panel (new GridBagLayout ());
    add ("South", new BorderDecorator (statusPanel, 1,
        Layout.ColorDialogBorder, 4));

    statusLabel = new Label ();
    statusLabel.setForeground (Layout.ColorDialogStatusText);
    statusLabel.setBackground (Layout.ColorDialogStatusBackground);
    statusLabelConstraints = new GridBagConstraints ();
    statusLabelConstraints.weightx = 100;
    statusLabelConstraints.fill = GridBagConstraints.BOTH;

    buttonConstraints = new GridBagConstraints ();
    buttonConstraints.weightx = 0;

    // setup login dialog
    setDialog (LoginDialogId);
  }

  public static void setDialog (String name) {
    // Clears the buttons of the previous dialog before the new dialog is built.
    removeCommandButtons ();
    // Each call adds another card rather than reusing an old one; afterwards the id field holds
    // the new card name, so a later call must pass the field itself to match.
    if (name == LoginDialogId) {
      loginDialog = new LoginDialog ();
      LoginDialogId = loginDialog.toString ();
      dialogPanel.add (LoginDialogId, new BorderDecorator (loginDialog,
          5, Layout.ColorDialogBorder, 4));
      dialogLayout.show (dialogPanel, LoginDialogId);
      loginDialog.init ();
      actDialog = loginDialog;
    }
    else if (name == MainDialogId) {
      mainDialog = new MainDialog ();
      MainDialogId = mainDialog.toString ();
      dialogPanel.add (MainDialogId, mainDialog);
      dialogLayout.show (dialogPanel, MainDialogId);
      mainDialog.init ();
      actDialog = mainDialog;
    }
    else if (name == CPDialogId) {
      cpDialog = new CPDialog ();
      CPDialogId = cpDialog.toString ();
      dialogPanel.add (CPDialogId, new BorderDecorator (cpDialog,
          5, Layout.ColorDialogBorder, 4));
      dialogLayout.show (dialogPanel, CPDialogId);
      cpDialog.init ();
      actDialog = cpDialog;
    }
  }

  public static void setStatus (String message) {
    statusLabel.setText (message);
  }

  public static String getStatus () {
    return statusLabel.getText ();
  }

  /**
   * Keeps the status label as the first, stretching cell; buttons added after it take only their
   * preferred width.
   */
  private static void removeCommandButtons () {
    statusPanel.removeAll ();
    statusPanel.add (statusLabel, statusLabelConstraints);
  }

  public static void addCommandButton (Button b) {
    statusPanel.add (b, buttonConstraints);
    statusPanel.doLayout ();
  }

  public boolean action (Event e, Object obj) {
    return actDialog.action (e, obj);
  }

}
