package app.callflow;

/**
 * Message payload of the web view overlay: the data of a JS command or of the server's answer.
 */
public class ResultHolder {
    private ResultData result = null;

    public ResultData getResult() {
        return result;
    }

    public void setResult(ResultData result) {
        this.result = result;
    }
}
