/*
 * Extends Liquibase so that update works from a change log parsed once, in the constructor, and
 * applies its pending change sets through a filtered iterator instead of the inherited update
 * path.
 */
package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.RuntimeEnvironment;
import liquibase.changelog.ChangeLogIterator;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.filter.ContextChangeSetFilter;
import liquibase.changelog.filter.DbmsChangeSetFilter;
import liquibase.changelog.filter.ShouldRunChangeSetFilter;
import liquibase.database.Database;
import liquibase.exception.LiquibaseException;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.ResourceAccessor;

/**
 * Liquibase whose update runs the parsed change log directly, without taking the change log lock
 * 
 */
public class FixedLiquibase extends Liquibase {

  private String localChangeLogFile;
  private DatabaseChangeLog changeLog;

  /**
   * {@inheritDoc}
   * 
   * @param changeLogFile
   * @param resourceAccessor
   * @param database
   * @throws liquibase.exception.LiquibaseException
   */
  public FixedLiquibase(String changeLogFile, ResourceAccessor resourceAccessor, Database database)
          throws LiquibaseException {
    super(changeLogFile, resourceAccessor, database);

    if (changeLogFile != null) {
      this.localChangeLogFile = changeLogFile.replace('\\', '/');
    }

    // The change log is parsed eagerly, with the same resource accessor and fresh parameters built
    // from the database, so parse errors surface when the object is created and every later update
    // call reuses this one parsed model.
    changeLog = ChangeLogParserFactory
            .getInstance()
            .getParser(changeLogFile, resourceAccessor)
            .parse(changeLogFile, new ChangeLogParameters(database), resourceAccessor);
  }

  /**
   * Applies the change sets that should run for the given contexts.
   * 
   * @param contexts
   * @throws liquibase.exception.LiquibaseException
   */
  public void update(Contexts contexts) throws LiquibaseException {
    try {
      // The Liquibase tracking tables are checked first so that the filters below can read which
      // change sets are already recorded, then the parsed log is validated against this database.
      checkLiquibaseTables(false, null, contexts, null);
      changeLog.validate(getDatabase());

      // A change set runs only if all three filters accept it: not yet applied or changed since it
      // was applied, in one of the given contexts, and meant for this database type.
      ChangeLogIterator logIterator = new ChangeLogIterator(changeLog, new ShouldRunChangeSetFilter(getDatabase()),
              new ContextChangeSetFilter(contexts), new DbmsChangeSetFilter(getDatabase()));

      logIterator.run(createUpdateVisitor(), new RuntimeEnvironment(getDatabase(), contexts, null));
    } catch (LiquibaseException e) {
      throw e;
    }

  }
}
