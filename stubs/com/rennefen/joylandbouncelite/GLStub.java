package com.rennefen.joylandbouncelite;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's GPU: a GL10 that draws nothing. It hands out texture names from
 * glGenTextures and counts the draw calls since the last glClear, one frame's worth.
 */
public class GLStub implements InvocationHandler
{
	public GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	public int draws, lastTexture;

	public Object invoke(Object proxy, Method m, Object[] args)
	{
		String name = m.getName();
		if (name.equals("glGenTextures")) {
			int[] names = (int[])args[1];
			for (int i = 0; i < (Integer)args[0]; i++)
				names[(Integer)args[2] + i] = ++lastTexture;
		} else if (name.equals("glClear")) {
			draws = 0;
		} else if (name.equals("glDrawArrays") || name.equals("glDrawElements")) {
			draws++;
		}
		return m.getReturnType() == int.class ? (Object)0 : m.getReturnType() == boolean.class ? (Object)false : null;
	}
}
