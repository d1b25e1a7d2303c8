/*
 * A checked exception type that adds no members to Exception.
 */
package com.ixtanex.control.controlbyhdmibtcn.network;

public class GlobalException extends Exception {

}
