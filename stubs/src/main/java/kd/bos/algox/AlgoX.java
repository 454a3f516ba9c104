// Stand-in for the host platform: entry point of the job engine, which here runs jobs in memory in this process.
package kd.bos.algox;

public class AlgoX {

    public static JobSession createSession(String name, String description) {
        return new JobSession();
    }
}
