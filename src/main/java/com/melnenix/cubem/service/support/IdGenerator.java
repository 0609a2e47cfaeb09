package com.melnenix.cubem.service.support;

import com.dorsavik.expensemap.model3.DatasetIdSequence;
import com.dorsavik.expensemap.model3.impl.DatasetIdSequenceImpl;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 *<p> Description:
 * This class makes it easier to write code that needs unique id.
 * It exposes a method getNextId(). The id returned is unique for the
 * specified table name. This code is multi-threading safe, and can be called from multiple JVM's
 * concurrently.
 *</p>
 *<p> Design Philosophy:
 * A block of ids is allocated at a time, and id numbers in this block are used in
 * the order they present themselves. When last id in this block is exhausted, next block of ids
 * is obtained from the immediately next available range.
 *
 * The table name, next available id and block size are stored in a DatasetIdSequenceImpl entry.
 * The nextId field is the next start id number.
 *
 * Before issuing a block of ids in the range [currentId, currentId + idBlockSize * step - step],
 * this implementation updates the stored next id to the end of that range, but only if the stored
 * next id has not been changed in the meantime. If it has been changed (e.g. by another JVM),
 * the attempt is repeated after a short wait.
 *
 * If no entry exists yet for the table name, a new one is created. If creating it fails because
 * another instance created it already, the attempt is repeated.
 *</p>
 *<p> Extending This implementation:
 * This implementation allows use of existing table to create unique id. To do that provide
 * optional argument findRealMaxIdSql. When a new entry is created, the query result
 * (plus step) is used as the starting id if it is larger than the initial start id.
 * The provided query is expected to be a JPA query.
 * </p>
 */
@Transactional(propagation = Propagation.SUPPORTS)
public class IdGenerator
{
    private static final Logger logger = Logger.getLogger(IdGenerator.class);
    public static final int DEFAULT_ID_BLOCK_SIZE = 100;
    public static final int DEFAULT_START_ID = 1;
    public static final int DEFAULT_STEP = 1;
    
    private EntityManager em;
    private JdbcTemplate jdbcTemplate;
    private String idTableName; // e.g. "id_sequence"
    private String tableName;   //the table name this generator will create id for. e.g. "inventory_item"
    
    // Local Cache of available id range
    private int idBlockCurrentId; // current id
    private int idBlockLastId;    // end of to id

    // this field is needed when a new entry is created in the table entry
    private int initStartId;
    private int initIdBlockSize;
    
    
    // Max id found by findRealMaxIdSql; used as lower bound when a new sequence entry is created.
    private Integer existingMaxId;
    private int step = DEFAULT_STEP; // step range

    
    public IdGenerator(EntityManager em, String idTableName,
                       String tableName, int initStartId,
                       int initIdBlockSize, String findRealMaxIdSql){
        logger.info("Creating id sequence for table '" + tableName + "' in table '" + idTableName + " ...");
        this.idTableName = idTableName;
        this.tableName = tableName;
        this.em = em;        
        // Starting with last = current - 1 leaves the cached block empty, so the first getNextId
        // call always fetches a block before handing out an id.
        this.idBlockCurrentId = 0;
        this.idBlockLastId = idBlockCurrentId - 1;
        this.initStartId = initStartId;
        this.initIdBlockSize = initIdBlockSize;
        //find real maximum id used, if possible, using given query
        if (findRealMaxIdSql != null) {
            // The cast needs the query to return an Integer; a query returning another numeric
            // type throws ClassCastException when the generator is built.
            existingMaxId = ((Integer) em.createQuery(findRealMaxIdSql).getSingleResult());
        }else{
            existingMaxId = null;
        }
    }


    // Synchronized so even if multiple threads request for next id, separate unique id is returned
	public synchronized int getNextId(){
        // The block is exhausted once current passes last; the last id is inclusive.
        if (idBlockCurrentId > idBlockLastId){
            obtainNextBlockOfIds();
        }
        int nextId = idBlockCurrentId;
		// Ids in a block increase by one even though the block is sized with step; with step 1 the
		// two agree.
		idBlockCurrentId++;
        return nextId;
    }

    private void obtainNextBlockOfIds(){
        logger.debug("loading next block of ids...");
        int attempts = 0;
        int maxAttempts = 5;
        boolean isSuccess = false;
        // Each failed round sleeps one second, so a call can block for about five seconds before
        // throwing.
        while (attempts < maxAttempts && !isSuccess) {
            //try to obtain range
            IdSequenceInfo idEntry = getIdSequenceInfo();
            if (idEntry == null){  //no entry exists yet
                //create the entry; if some one else already created it, null is returned and the attempt is repeated
                idEntry = createIdSequence();
            }
            if (idEntry != null){
                int blockCurrentId = idEntry.next_id;
                // With next_id 1, block size 100 and step 1 this gives ids 1..100, and 101 is
                // stored as the next start.
                int blockLastId = blockCurrentId + (idEntry.id_block_size * step) - step;
                int updatedNextId = blockLastId + step;
                //save updated next id
                isSuccess = updateNextId(idEntry.next_id, updatedNextId);
                if (isSuccess) {
                    idBlockCurrentId = blockCurrentId;
                    idBlockLastId = blockLastId;
                }
            }
            if (!isSuccess){
                //wait a while before retrying
                long ONE_SECOND = 1000;
                // An interrupt only cuts the wait short; the interrupted status is not restored.
                try { Thread.sleep(ONE_SECOND); } catch (InterruptedException e) {/* ignore */}
                attempts++;
            }
        }
        if (!isSuccess) {
            String msg = "Failed to obtain block of ids for table " + tableName + " after " + attempts + " attempts." ;           
            logger.error(msg);
            throw new RuntimeException(msg);
        }
    }

    synchronized boolean updateNextId(int originalNextId, int updatedNextId){
        logger.debug("updating nextId using originalNextId=" + originalNextId + ", updatedNextId=" + updatedNextId);

        // The s.nextId = ?4 condition makes this compare-and-set: only one concurrent caller can
        // move a given nextId value.
        String updateQueryText = "update DatasetIdSequenceImpl s SET s.nextId = ?1, s.lastUpdatedTime = ?2 where s.tableName = ?3 and s.nextId = ?4";
       Query query = em.createQuery(updateQueryText);        
        query.setParameter(1, updatedNextId);        
        query.setParameter(3, tableName);
        query.setParameter(4, originalNextId);
        query.setParameter(2, new Date());
        int affectedRecords = query.executeUpdate();
       
        // Zero rows means the row's nextId changed, or the row is not visible yet, so the caller
        // retries.
        return affectedRecords != 0;

    }

    /**
     * Create a new id sequence for the table
     * @return the new sequence info, or null if it could not be created
     */
    synchronized IdSequenceInfo createIdSequence(){
        logger.info("creating new id sequence in sequenceTable: " + idTableName + " for tableName: " + tableName);
        IdSequenceInfo idEntry = new IdSequenceInfo();
        idEntry.tableName = tableName;
        if (existingMaxId == null){
            idEntry.next_id = initStartId;
        }else{
            // existingMaxId 500 with step 1 and initStartId 1 starts at 501; the larger value
            // keeps new ids clear of ids already in the table.
            idEntry.next_id = Math.max(initStartId, existingMaxId + step);
        }
        idEntry.id_block_size = initIdBlockSize;
        try{
             DatasetIdSequence sequence = new DatasetIdSequenceImpl();
            sequence.setTableName(tableName);
            sequence.setNextId(idEntry.next_id);
            sequence.setIdBlockSize(idEntry.id_block_size);
            // A duplicate entry shows up here only if merge or a flush inside it raises
            // DataIntegrityViolationException; any other exception propagates.
            em.merge(sequence);
        }catch(DataIntegrityViolationException e){
            logger.info("Failed to create idSequence for idTableName: " + idTableName + ", tableName: " + tableName + "." +
                                "Will re-try again. It is possible that another instance of this class (running in this or some other JVM) already created it.", e);
            // Null tells obtainNextBlockOfIds to wait and re-read the entry that the other
            // instance created.
            idEntry = null;
       }
       return idEntry;
    }

    /**
     *
     *  Deletes the id sequence entry for the table.
     */
    synchronized void deleteIdSequence(){
        String sql = "delete from " + idTableName + " where table_name = ?";
        em.createNativeQuery(sql).setParameter(1, tableName).executeUpdate();
    }

    /**
     * get the id sequence info from the DatasetIdSequenceImpl entries if exists
     * @return the sequence info, or null if none exists
     */
    synchronized IdSequenceInfo getIdSequenceInfo(){
        String sql = "select table_name, next_id, id_block_size  from " + idTableName + " where table_name = :tableName";

        String entityQueryText = "select f from DatasetIdSequenceImpl f where f.tableName = ?1";

        List<DatasetIdSequence> results = em.createQuery(entityQueryText).setParameter(1, tableName).getResultList();
        
        
        // The loop returns on its first element, so with one or more rows the first row wins and
        // the else branch below is not reached.
        for(DatasetIdSequence seq: results){
            IdSequenceInfo entry = new IdSequenceInfo();

            entry.tableName = seq.getTableName();
            entry.next_id = seq.getNextId();
            entry.id_block_size = seq.getIdBlockSize();
            return entry;
        }
        if(results.size() == 0){
            logger.info("id sequence doesn't exist. idTableName: " + idTableName + ", tableName: " + tableName);
        }else{

                    DatasetIdSequence seqs = results.get(0);
                    IdSequenceInfo entry = new IdSequenceInfo();

                    entry.tableName = seqs.getTableName();
                    entry.next_id = seqs.getNextId();
                    entry.id_block_size = seqs.getIdBlockSize();
                    return entry;
        }
         return null;
    }


     public class IdSequenceInfo{
        String tableName;
        int next_id;
        int id_block_size;
    }
}
