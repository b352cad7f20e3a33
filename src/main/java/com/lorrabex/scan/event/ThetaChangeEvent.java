/*
 * Carries one switch flag, false unless the sender sets it.
 */
package com.lorrabex.scan.event;

/**
 * theta 相机是否切换了
 */
public class ThetaChangeEvent {
    public boolean change;
}
