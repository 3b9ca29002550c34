/*
 * Declares PageInfo in the common model package.
 */
package com.norsavan.common.model;

public class PageInfo {
}
