package com.zaldevik.core.trace;

/**
 * Define the interface for Log wrappers in the Pra framework. This interface should be implemented by classes that provide Log wrappers. If
 * an user would like to use another Log framework, the underlying wrapper should implement this interface.
 */
public interface ILog {

  /**
   * Logs a error message.
   * 
   * @param message
   *          the message to write to the log
   */
  void error(Object message);

  /**
   * Logs an info message.
   * 
   * @param message
   *          the message to write to the log
   */
  void info(Object message);

  /**
   * Logs a debug message.
   * 
   * @param message
   *          the message to write to the log
   */
  void debug(Object message);

  /**
   * Logs a warning message.
   * 
   * @param message
   *          the message to write to the log
   */
  void warn(Object message);

  /**
   * Logs a fatal error.
   * 
   * @param message
   *          the message to write to the log
   */
  void fatal(Object message);

  /**
   * Has the log debugging turned on?
   * 
   * @return <code>true</code> if {@link #debug(Object)} will actually write a debug message, <code>false</code> otherwise
   */
  boolean isDebugEnabled();

}
