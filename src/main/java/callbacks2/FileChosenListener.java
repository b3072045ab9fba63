/*
 * Receives a chosen name plus a flag marking whether it names a file.
 */
package callbacks2;

public interface FileChosenListener {
    void onFileChosen(String fileName, boolean isFile);
}
