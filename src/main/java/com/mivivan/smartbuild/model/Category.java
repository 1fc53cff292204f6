/*
 * Empty model type with no fields or methods; holds no data.
 */
package com.mivivan.smartbuild.model;

public class Category {
}
