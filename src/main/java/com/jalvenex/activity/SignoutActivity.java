/*
 * Declares SignoutActivity, an empty class with no members or behaviour.
 */
package com.jalvenex.activity;

public class SignoutActivity 
{
}
