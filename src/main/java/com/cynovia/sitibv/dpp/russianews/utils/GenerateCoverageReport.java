package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the code coverage gathered so far to "coverage.ec" in the app's external files folder,
 * the folder PerformanceLogger writes its logs to. The data comes from the JaCoCo agent runtime
 * that an instrumented build carries; it is reached by reflection, so a build without it only logs
 * that there is nothing to write.
 */
public final class GenerateCoverageReport
{
	private GenerateCoverageReport()
	{
	}

	public static void write()
	{
		try
		{
			// org.jacoco.agent.rt.RT.getAgent().getExecutionData(false): the data since start,
			// without resetting it.
			Object agent = Class.forName("org.jacoco.agent.rt.RT").getMethod("getAgent").invoke(null);
			byte[] data = (byte[]) agent.getClass().getMethod("getExecutionData", boolean.class).invoke(agent, false);

			File file = new File(MainApplication.getAppContext().getExternalFilesDir(null), "coverage.ec");
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				fos.write(data);
			}
			finally
			{
				fos.close();
			}
			DpsLog.i(DpsLogCategory.UTILS, "Coverage report written to %s", file.getAbsolutePath());
		}
		catch (ClassNotFoundException e)
		{
			DpsLog.w(DpsLogCategory.UTILS, "No coverage data: this build is not instrumented.");
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.UTILS, e, "Failed to write the coverage report");
		}
	}
}
