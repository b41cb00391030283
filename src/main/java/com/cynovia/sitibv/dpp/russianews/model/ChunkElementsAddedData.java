package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * <b>Description</b>
 * <p>
 * Describes collection elements being added to a chunk, the chunk they are
 * destined for and where in that chunk they are placed.
 * </p>
 */
public class ChunkElementsAddedData {

   //==========================================================================
   // ENUMERATIONS
   //==========================================================================
   
   /**
    * This define where in the chunk siblings are added.
    */
   public enum LocationAdded {
      /**
       * FRONT places the elements before existing siblings; BACK places them after.
       */
      FRONT,   
      BACK,
   }

   
   //==========================================================================
   // DATA MEMBERS
   //==========================================================================
   
   // This is the chunk to which elements are being added.
   public final ISignalingPagedChunk chunk;
   
   // These are the elements being added
   public final List<CollectionElement> elementsAdded;

   // defines where the elements appear relative to siblings
   public final LocationAdded locationAdded;

   /**
    * Stores the arguments as given, without null checks; the list is not copied.
    */
   public ChunkElementsAddedData(
      ISignalingPagedChunk chunk, 
      List<CollectionElement> elementsAdded,
      LocationAdded locationAdded) 
   {
      this.chunk = chunk;
      this.elementsAdded = elementsAdded;
      this.locationAdded = locationAdded;
   }
}
