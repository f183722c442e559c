/**
 * A menu panel that MainMenu.setPanel prepares before it is shown.
 */
public interface Initiable {

    /**
     * Takes no arguments, so each panel reads whatever state it needs itself.
     */
    public void init();
}
