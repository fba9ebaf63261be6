/*
 * Wraps one log4j logger, set up through LogConfigurator, as a lazily created singleton. It writes
 * to a dated file under a smartpos/logs folder on the sdcard. Nothing is logged until IsActive is
 * set to true. Most methods build and write their message on a newly started thread, so entries
 * can land out of call order, and IsActive is read when that thread runs. Fatal and Trace run on
 * the caller's thread, and Fatal does not check IsActive.
 */
package ir.dorrora.android.Framework.Logging;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.smartpos.MyApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CustomLogger {

	private static CustomLogger _Instance;
	public Boolean IsActive = false;
	private Logger logger;

	private CustomLogger() {
		// At this point logger is still null, so intializeLog4 performs the full configuration
		// exactly once.
		this.logger = intializeLog4();
	}

	public static CustomLogger get_Instance() {
		if (_Instance == null)
			_Instance = new CustomLogger();
		return _Instance;
	}

	public Logger intializeLog4() {
		// Later calls return the existing logger and do not reconfigure the appender.
		if (logger != null) {
			return logger;
		}
		LogConfigurator logConfigurator = new LogConfigurator();
		// The date is read only at configuration time, so a long-running process keeps writing to
		// the file named for its start day.
		String fileName = "/sdcard/" + File.separator
				+ "smartpos" + File.separator
				+ "logs" + File.separator
				+ Calender.get_Instance().GetCurrentDate() + ".xml";
		logConfigurator.setFileName(fileName);
		logConfigurator.setRootLevel(Level.ALL);
		logConfigurator.setLevel("org.apache", Level.DEBUG);
		logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
		// 1024 * 1024 * 5 gives 5,242,880 bytes as the maximum file size.
		logConfigurator.setMaxFileSize(1024 * 1024 * 5);
		logConfigurator.setImmediateFlush(true);
		logConfigurator.configure();

		return Logger.getLogger(MyApplication.class);
	}

	public void Fatal(String msg) {
		logger.fatal(msg);
	}

	public void Fatal(String msg, Throwable t) {
		logger.fatal(msg, t);
	}

	public void Debug(final Object... params) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String Message = "";
				// A single argument becomes the whole message through String.valueOf, so a null
				// argument is written as "null".
				if (params.length <= 1) {
					Message = String.valueOf(params[0]);
				} else {
					// An even count is read as key/value pairs, an odd count is simply concatenated
					if (params.length % 2 == 0) {
						// For example, Debug("id", 5, "name", "x") builds " id : 5| name : x|".
						for (int i = 0; i < params.length; i += 2) {
							Message += " " + String.valueOf(params[i]) + " : "
									+ String.valueOf(params[i + 1]) + "|";
						}
					} else {
						// For example, Debug("a", 1, "b") builds "a1b" with no separators.
						for (Object item : params) {
							Message += item;
						}
					}
				}
				// The message is a String, so this call resolves to the private Debug(String)
				// overload instead of starting another thread.
				Debug(Message);
			}
		});
		thread.start();

	}

	private void Debug(String Message) {
		if (!IsActive) {
			return;
		}
		logger.debug(Message);
	}

	public void Info(final Object... params) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String Message = "";
				if (params.length <= 1) {
					Message = String.valueOf(params[0]);
				} else {
					// An even count is read as key/value pairs, an odd count is simply concatenated
					if (params.length % 2 == 0) {
						for (int i = 0; i < params.length; i += 2) {
							Message += " " + String.valueOf(params[i]) + " : "
									+ String.valueOf(params[i + 1]) + "|";
						}
					} else {
						for (Object item : params) {
							Message += item;
						}
					}
				}
				Info(Message);
			}
		});
		thread.start();
	}

	private void Info(String Message) {
		if (!IsActive) {
			return;
		}
		try {
			logger.info(Message);

		} catch (Exception e) {
			// The RuntimeException is raised on the worker thread, so the original caller never
			// sees it.
			throw new RuntimeException("Info Logging is Fiald");
		}
	}

	public <T> void Info(Class<T> cls, List<T> Message) {
		if (!IsActive) {
			return;
		}
	}

	public void Info(String Message, String Service, Class<?> T) {
		if (!IsActive) {
			return;
		}
		logger.info("");
	}

	public void Trace(String Message) {
		if (!IsActive) {
			return;
		}
		logger.trace(Message);
	}

	public void Error(final String controller, final String actionName,
			final Exception ex) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (!IsActive)
					return;

				// For example, this gives "Controller : Home | Action : Load - Error Message :
				// boom" followed directly by "StackTrace : [...]", with no space before
				// StackTrace.
				String errMess = "Controller : "
						+ controller
						+ " | "
						+ "Action"
						+ " : "
						+ actionName
						+ " - "
						+ "Error Message"
						+ " : "
						+ ex.getMessage() + "StackTrace : "
						+ Arrays.toString(ex.getStackTrace());

				logger.error(errMess, ex);

			}
		});
		thread.start();

	}

	public void Error(final Exception ex) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (IsActive) {
					logger.error(ex.getMessage(), ex);
				}

			}
		});
		thread.start();

	}

	public void Error(final String Message) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (IsActive) {
					logger.error(Message);
				}

			}
		});
		thread.start();

	}

	public void Error(final Exception ex, final String Message) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (IsActive) {
					logger.error(Message, ex);
				}
			}
		});
		thread.start();
	}

}
