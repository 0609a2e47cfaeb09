package com.melnenix.spendmanager.components.dataenrichment.tasks;

/**
 * Splits an inclusive index range into batches of at most batchSize indexes: the range 0 to 1199
 * with a batch size of 500 gives 0-499, 500-999 and 1000-1199. An empty range (end before
 * start) has no batches.
 */
public class BatchProcessingHelper {

   private final int startIndex;
   private final int endIndex;
   private final int batchSize;

   public BatchProcessingHelper(int startIndex, int endIndex, int batchSize) {
      if (batchSize < 1) {
         throw new IllegalArgumentException("Batch size must be at least 1: " + batchSize);
      }
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.batchSize = batchSize;
   }

   public int getNoOfBatches() {
      if (endIndex < startIndex) {
         return 0;
      }
      int noOfIndexes = endIndex - startIndex + 1;
      // Rounds up: 700 indexes with a batch size of 500 give (700 + 499) / 500 = 2 batches.
      return (noOfIndexes + batchSize - 1) / batchSize;
   }

   /**
    * @return the first and last index (both inclusive) of the given batch, counted from 0
    */
   public int[] getNextStartEndIndex(int batchNumber) {
      // batchNumber is not checked: one at or past getNoOfBatches gives a start beyond endIndex
      // with end equal to endIndex.
      int start = startIndex + batchNumber * batchSize;
      int end = Math.min(start + batchSize - 1, endIndex);
      return new int[] {start, end};
   }
}
