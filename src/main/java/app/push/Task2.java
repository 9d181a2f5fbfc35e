package app.push;

public interface Task2 {
    void run();
}
