/*
 * Loads a whole text file into memory as examples, one per line, with id, name and concept
 * separated by "@@". The constructor parses every line up front and fixes an iterator over the
 * resulting list. next() walks that iterator, and getAttribute picks a field of the current entry
 * by fixed tag name.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Example based on a text file with "@@"-separated id, name and concept per line.
 *
 */
public class TextBasedExample implements Example {
    private static final Logger logger = Logger.getLogger(TextBasedExample.class);
    private ArrayList<Entry> entries = new ArrayList<Entry>();
    private Iterator<Entry> iterator;
    private Entry entry;
    private HashSet<String> ids = new HashSet<String>();

    public TextBasedExample(String file) {
        this.init(file);
        this.iterator = entries.iterator();
    }

    public String getAttribute(String tag) throws Exception {
        // Only the tags concept_id, instance_id and instance_name are known, and any other gives
        // null. next() must have returned true first, because entry starts as null.
        if (tag.equals("concept_id")) return entry.concept;
        else if (tag.equals("instance_id")) return entry.id;
        else if (tag.equals("instance_name")) return entry.name;
        else return null;
    }

    public boolean next() throws Exception {
        boolean result = iterator.hasNext();
        if (result) entry = iterator.next();
        return result;
    }

    private void init(String file) {
        try {
            int count = 0;
            LineNumberReader lnr = new LineNumberReader(new FileReader(file));
            String line;
            String[] res;
            while ((line = lnr.readLine()) != null) {
                count++;
                // Empty lines are skipped. Lines with fewer than three parts are printed to
                // standard output and dropped, and parts beyond the third are ignored.
                if (line.length() == 0) continue;
                res = line.split("@{2}+");
                if (res.length < 3) {
                    System.out.println(line);
                    continue;
                }
                String instanceId = res[0];
                String instanceName = res[1];
                String instanceConcept = res[2];
                Entry e = new Entry(instanceId, instanceName, instanceConcept);
                // The set collects concept values, not instance ids, so exists() answers whether a
                // concept occurs in the file.
                ids.add(instanceConcept);
                entries.add(e);
            }

        } catch (Exception ignore) {
            // A read error ends parsing but keeps the entries already read, so the example yields
            // a partial list.
            logger.error("While parsing file:" + file + " gor an exception", ignore);
        }

    }

    public boolean exists(String id) {
        return ids.contains(id);
    }

    public class Entry {
        String id;
        String name;
        String concept;

        public Entry(String id, String name, String concept) {
            this.id = id;
            this.name = name;
            this.concept = concept;
        }
    }
}
