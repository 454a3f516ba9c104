// Stand-in for the host platform: the type of an entry that links a bill to its source bills.
package kd.bos.entity;

public class LinkEntryType extends EntryType {

    public LinkEntryType(String name) {
        super(name);
    }
}
