/*
 * Runs a queue of IMethod steps one after another against a context shared by the robot and its
 * steps, with a per-subclass default context as fallback. Steps join through append, which hands
 * them both contexts. run drains the queue, pausing Config.method_exec_interval after each
 * successful step and pushing a step's follow-up to the front. Failures are either rethrown or
 * wrapped in ExecutionFailedException depending on where in the queue they happen.
 */
package com.iw.cloud.conn.robots;

import cn.garrilix.lib.Pwog;

import com.iw.cloud.conn.Config;
import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.ExecutionFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.NetworkConnectionException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import java.util.LinkedList;

public abstract class Robot {

	protected ExecutionContext context;
	protected LinkedList<IMethod> execQueue;
	
	public Robot() {
		context = new ExecutionContext();
		execQueue = new LinkedList<IMethod> ();
	}
	
	public abstract ExecutionContext getDefaultContext();
	
	protected String getId() {
		return getClass().getSimpleName() + "#" + hashCode();
	}
	
	public boolean append(IMethod e) {
		// pass the common context to method only when it appends
		e.setContext(context);
		e.setDefaultContext(getDefaultContext());
		return execQueue.add(e);
	}
	
	/**
	 * Values in the own context shadow the defaults; the default is consulted only when the own
	 * context returns null.
	 */
	public Object getContext(String key) {
		Object obj = context.get(key);
		if (obj == null)
			obj = getDefaultContext().get(key);
		return obj;
	}
	
	public Object addContext(String key, Object value) {
		return context.put(key, value);
	}
	
	public boolean hasContext(String key) {
		return context.has(key) || getDefaultContext().has(key);
	}
	
	public int length() {
		return execQueue.size();
	}
	
	/**
	 * This also drops the credentials that the subclass constructors put into context.
	 */
	public void clear() {
		context.clear();
		execQueue.clear();
	}
	
	public void run() throws AuthenticationFailedException, NetworkConnectionException, ExecutionFailedException, InvalidResponseException, InvalidRequestException, RemoteExecutionException {
		
		Pwog.w(TAG, "going to run task " + getId() + " with " + execQueue.size() + " steps");
		
		boolean first = true;
		while (!execQueue.isEmpty()) {			

			IMethod method = execQueue.poll();
			try {
				method.execute();
				
				Pwog.w(TAG, "sleep for " + Config.method_exec_interval);
				Thread.sleep(Config.method_exec_interval);
				Pwog.w(TAG, " ... " + execQueue.size() + " steps remain");
				
			} catch (InvalidRequestException exc) {
				// Only a failure in the very first step surfaces as InvalidRequestException; later
				// ones are wrapped.
				if (first) throw exc;
				else throw new ExecutionFailedException("failed in execution", exc);
			} catch (InvalidResponseException exc) {
				// The queue was already polled, so it is empty only when the failing step was the
				// last one queued.
				if (execQueue.isEmpty())
					throw exc;
				else throw new ExecutionFailedException("failed in execution", exc);
			} catch (InterruptedException e) {
				// An interrupted pause is printed, the interrupt flag is kept, and the queue stops.
				e.printStackTrace();
				Thread.currentThread().interrupt();
				throw new ExecutionFailedException("interrupted in execution", e);
			}

			if (first) first = false;
			if (method.hasMore()) {
				// When a method has more, take its next step and
				// put it in front of the remaining queue, sharing the same context
				// so it can read the previous results.
				IMethod m = method.next();
				m.setContext(context);
				// Because the follow-up goes to the front, a chain of steps finishes before later
				// queued steps start.
				execQueue.addFirst(m);
				Pwog.w(TAG, " ... prepend an extra step, " + execQueue.size() + " steps remain");
			}
			
		}
		Pwog.w(TAG, "task " + getId() + " finished");

	}

	private static final String TAG = "Robot";
}
