package app.callflow;

public interface Task2 {
    void execute();
}
