/*
 * Holds only a main method that prints a fixed line of asterisks.
 */
package com.jalvenex.tool;

public class HttpUtil {

   public static void main(String[] ars){
	   System.out.println("********");
   }
   
 
}
