/*
 * Three levels, declared from no inertia up to INERTIA_100.
 */
package com.jalnevo.model;

/**
 * 全景图拖动后的惯性等级，GLPhotoView 按它决定松手后继续转动的多少。INERTIA_0 为松手即停。
 */
public enum RotateInertia {
    INERTIA_0,
    INERTIA_50,
    INERTIA_100
}
