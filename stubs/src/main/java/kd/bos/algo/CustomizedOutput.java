// Stand-in for the host platform: an output written row by row by the caller's own code.
package kd.bos.algo;

public interface CustomizedOutput extends Output {

    void open();

    void write(Object[] row);

    void close();

    boolean isSingleParallel();
}
