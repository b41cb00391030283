package com.cynovia.sitibv.dpp.russianews.operation;

/**
 * Values are set by each operation. OperationList reports its current child's progress as its own.
 */
public interface OperationProgress {
    
    /**
     * The max progress value as defined by the current operation
     * 
     * @return the max progress value
     */
    public long getMaxProgress();
    
    /**
     * The current progress value as defined by the current operation
     * 
     * @return the current progress value
     */
    public long getCurrentProgress();
    
    /**
     * The progress as a percent
     * 
     * @return a percent
     */
    public double getProgressPercent();
}
