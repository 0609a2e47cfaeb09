/*
 * Map that also keeps insertion order, holding a HashMap for key lookup beside parallel key and
 * value lists for positional access. Entry i of the key list pairs with entry i of the value list,
 * and put and remove update all three structures together.
 */
package com.dorsavik.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HashVector<K,V> implements Serializable{
   private static final long serialVersionUID = -3352432135505495707L;
   private HashMap<K,V> ivHash = new HashMap<K,V>();
   private ArrayList<K> ivKeyList = new ArrayList<K>();
   private ArrayList<V> ivValueList = new ArrayList<V>();

   /**
    * Re-putting a key moves it to the end: after put(a,1), put(b,2), put(a,3), the keys are [b, a]
    * and the values are [2, 3].
    */
   public void put(K key, V value) {
      Object oldValue = get(key);
      if (oldValue != null) remove(key);
      ivHash.put(key, value);
      ivKeyList.add(key);
      ivValueList.add(value);
   }

   /**
    * Finds the key by linear search; an unknown key does nothing.
    */
   public void remove(K key) {
      int index = ivKeyList.indexOf(key);
      if (index >= 0) {
         ivKeyList.remove(index);
         ivValueList.remove(index);
         ivHash.remove(key);
      }
   }

   public void dump() {
      System.out.println("ivHash size: " + ivHash.size());
      System.out.println("ivKeyList size: " + ivKeyList.size());
      System.out.println("ivValueList size: " + ivValueList.size());
   }

   public int size() {
      return ivHash.size();
   }

   /**
    * For a HashVector with Integer keys, a call with an int literal resolves to this positional
    * overload, not to the key lookup.
    */
   public V get(int index) {
      return ivValueList.get(index);
   }

   public V get(Object key) {
      return ivHash.get(key);
   }

   public int getIndexOf(K key) {
      return ivKeyList.indexOf(key);
   }

   public K getKey(int index) {
      return ivKeyList.get(index);
   }

   /**
    * Returns the live internal map, not a copy.
    */
   public HashMap<K,V> getMap() {
      return ivHash;
   }

   public void clear() {
      ivKeyList.clear();
      ivValueList.clear();
      ivHash.clear();
   }
}
