/*
 * Nine int constants, 1010 through 1018, each a distinct code; a new code must take an unused
 * value so that code comparing them can still tell them apart.
 */
package com.jalvenex.tool;

/*
 * handle的id属性
 */
public class Ids {
	public final static int Login_Cookie=1010;
	public final static int Sign_Result=1011;
	public final static int Login_success=1012;
	public final static int Login_success_loginActivity=1013;
	public final static int Like_back_info=1014;
	public final static int Like_success=1015;
	public final static int update_head=1016;
	public final static int show_myface_success=1017;
	public final static int login_error=1018;
}
