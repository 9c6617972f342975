package app.callflow;

public class ReaderHolder {
    private TextStyle terminal = null;
    private ResponseConfig state = null;


    public TextStyle getTerminal() {
        return terminal;
    }
    public void setTerminal(TextStyle terminal) {
        if (terminal == null) {
            return;
        }

        this.terminal = terminal;
    }
    public ResponseConfig getState() {
        return state;
    }
    public void setState(ResponseConfig state) {
        if (state == null) {
            return;
        }

        this.state = state;
    }
}
