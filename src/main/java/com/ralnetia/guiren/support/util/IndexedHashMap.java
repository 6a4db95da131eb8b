/*
 * A HashMap that also keeps its keys in a separate list, so entries can be read or removed by
 * position. Only insert, insertKeyListAll, the remove methods and clear touch the list; put and
 * insertMap change the map alone, and insert appends the key even if it is already present.
 */
package com.ralnetia.guiren.support.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**可以按ENTRY插入顺序获取key,value的map*/
public class IndexedHashMap<K,V> extends HashMap<K,V> {

	private List<K> keys = new ArrayList<K>();
	
	public V get(int index) {
        return get(keys.get(index));
    }
    
    
    public void insert(K key  ,V value) {
        keys.add(key);
        put(key, value);
    }
    public void insert(K key ,V value ,int index) {
        keys.add(index, key);
        put(key, value);
    }
    public V insertMap(K key ,V value) {
    	V old = put(key, value);
    	return old;
    }
    public void insertKeyListAll(List<K> keysPara ,boolean front){
    	if(front)
    		keys.addAll(0, keysPara);
    	else
    		keys.addAll(keysPara);
    }
    public void remove(int index) {
        remove(keys.remove(index));
    }
    public V remove(Object key) {
        keys.remove(key);
        return super.remove(key);
    }
    public void clear() {
        keys.clear();
        super.clear();
    }
    
    public List<K> getKeysList(){
    	return keys;
    }
    
    public void removeItems(int start,int end){

    	// The range is start inclusive to end exclusive; with distinct keys, working from end-1
    	// down to start keeps the lower indices valid.
    	for(int i = end-1;i>=start;i--){//remove会改变list的结构 所以要后开始删除
    		this.remove(keys.get(i));
    	}
    }

}
