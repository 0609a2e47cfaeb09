package com.melnenix.spendmanager.components.knowledgebase.spi.classification;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.util.Collection;

/**
 * Classifier interface allows multiple classification algorithms to be plugged in.
 * Given an example, a classifier returns the best concept (class) match with the example.
 *
 * @see com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example
 */
public interface Classifier {
  /**
   * Classifies input ( example ) according to algorithms implementation and
   * fills the best match structure. The best match structure holds information
   * regarding in which class the input fits the best.
   *
   * @param ex Example to classify against the model.
   *
   * @return BestMatch Best matching structure. It holds information regarding
   *         in which class the input fits the best.
   *
   * @throws Exception
   */
  public BestMatch classify( Example ex ) throws Exception;

  /**
   * Gets the top matches for the given dimension entry.
   *
   * @param de Dimension entry to match against the model.
   *
   * @return Collection Collection of ClassificationMatch structures.
   */
  public Collection<ClassificationMatch> getTopMatches( DimensionEntry de );

  /**
   * The configuration determines how classify and getTopMatches behave.
   */
  public void setConfiguration( ClassifierConfiguration classifierConfiguration );

  public ClassifierConfiguration getConfiguration();

  /**
   * Builds a configuration for the given catalog. The flag controls whether the knowledge graph is
   * also populated.
   */
  public ClassifierConfiguration buildClassifierConfiguration( String kbor_catalog, boolean populateKnowledgeGraph );
}
