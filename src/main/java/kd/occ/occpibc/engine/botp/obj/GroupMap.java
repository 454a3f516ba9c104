/*
 * Groups row positions by a string key and keeps running totals per group, while a separate set of
 * keys marks groups that already have stored data. A group must be created by add before
 * addSumData can total into it. getNewRows then returns only the groups whose keys are not in that
 * set.
 */
package kd.occ.occpibc.engine.botp.obj;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *
 *  分组缓存
 */
public class GroupMap {


    /**
     * 分组缓存
     */
    private Map<String,Grouper> grouperMap = new HashMap<String,Grouper>();

    /**
     * 是否有历史数据，历史数据直接处理更新
     */
    private Set<String> historyKeyList = new HashSet<String>(10);


    /**
     * Creates the group the first time a key is seen, so repeated keys collect all their row
     * positions in one Grouper.
     */
    public void add(String groupKey,int index){
        Grouper grouper = grouperMap.get(groupKey);
        if (grouper == null){
            grouper = new Grouper();
            grouperMap.put(groupKey,grouper);
        }
        grouper.addIndex(index);
    }

    public void addSumData(String groupKey,String sumField,BigDecimal value){
        Grouper grouper = grouperMap.get(groupKey);
        grouper.sumField(sumField,value);
    }

    public Grouper getGrouper(String key){
        return grouperMap.get(key);
    }

    /**
     * 获取历史数据的key值，如果存在则不需要创建行数据
     */
    public Set<String> getHistoryKeyList() {
        return historyKeyList;
    }

    public void setHistoryKeyList(Set<String> historyKeyList) {
        this.historyKeyList = historyKeyList;
    }

    public void addExistHistoryKey(String key){
        this.historyKeyList.add(key);
    }

    /**
     * Builds a new map of the groups without history keys; the Grouper objects are shared with
     * grouperMap, so changes to them show in both.
     */
    public Map<String, Grouper> getNewRows() {
        return grouperMap.entrySet().stream().filter(v -> !this.historyKeyList.contains(v.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
