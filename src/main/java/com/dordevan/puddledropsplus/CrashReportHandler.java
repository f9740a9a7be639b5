package com.dordevan.puddledropsplus;

import org.acra.ErrorReporter;

/**
 * GLWater crash handler. Some known errors are ignored but otherwise
 * this crash handler will defer to ACRA for error reporting.
 */
final class CrashReportHandler implements Thread.UncaughtExceptionHandler
{
	final GLWallpaperService wallpaperService;
	
	final GLWallpaperEngine engine;
	
	CrashReportHandler(final GLWallpaperEngine engine, final GLWallpaperService service)
	{
		this.engine = engine;
		this.wallpaperService = service;
	}
	
	@Override
	public final void uncaughtException(final Thread thread, final Throwable throwable)
	{
		// Let the ACRA handler take care of every exception that isn't a known one
		if (!GLWallpaperEngine.isKnownException(throwable.toString()))
		{
			final ErrorReporter reporter = ErrorReporter.getInstance();
			
			// Later uncaught exceptions go straight to the ACRA reporter, skipping this filter.
			Thread.setDefaultUncaughtExceptionHandler(reporter);
			
			reporter.handleException(throwable);
		}
	}		
}
