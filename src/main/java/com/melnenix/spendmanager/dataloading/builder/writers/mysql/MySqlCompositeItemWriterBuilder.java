/*
 * Each table view of the fact gets its own MySqlLoadDataItemWriter, built from the shared record
 * metadata. These writers are grouped as the delegates of a single CompositeItemWriter.
 */
package com.melnenix.spendmanager.dataloading.builder.writers.mysql;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;

import java.util.ArrayList;
import java.util.List;

import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.support.CompositeItemWriter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Builds a composite item writer which loads records into every table view of a fact.
 */
public class MySqlCompositeItemWriterBuilder {
    
    private Fact fact;
    private RecordMetadata recordMeta;
    
    public MySqlCompositeItemWriterBuilder(final Fact fact, final RecordMetadata recordMetadata) {
        this.fact = fact;
        this.recordMeta = recordMetadata;
    }
    
    public ItemWriter createItemWriter(final JdbcTemplate jdbcTemplate) {
        CompositeItemWriter compositeItemWriter = new CompositeItemWriter();
        List itemWriters = new ArrayList();
        
        for (DbView dbView : this.fact.geDbViews()) {
            // Views that are not tables get no writer, so a fact with no table views yields a
            // composite with an empty delegate list.
            if (!dbView.isTable()) {
                continue;
            }
            
            MySqlLoadDataItemWriterBuilder writerBuilder = new MySqlLoadDataItemWriterBuilder(dbView, this.recordMeta);
            // Each writer receives the template's DataSource, not the template itself.
            ItemWriter itemWriter = writerBuilder.createItemWriter(jdbcTemplate.getDataSource());
            itemWriters.add(itemWriter);
        }
        
        // The delegates stay in the order in which the fact returns its views.
        compositeItemWriter.setDelegates(itemWriters);
        
        return compositeItemWriter;
        
    }

}
