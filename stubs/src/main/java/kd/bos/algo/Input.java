// Stand-in for the host platform: a source of rows for a job.
package kd.bos.algo;

public interface Input {
}
