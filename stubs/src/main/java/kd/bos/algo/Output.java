// Stand-in for the host platform: a sink that receives a data set's rows when the job is committed.
package kd.bos.algo;

public interface Output {
}
