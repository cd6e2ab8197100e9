/*
 * Picks UI text by numeric reference from a chosen language class, falling back to the Default
 * class and then to "N/A". Language classes are loaded by name from this package, so each name in
 * avail must match a class here.
 */
package com.evsator.translation;

import com.evsator.tiles.ConfigStore;

public class Translation 
{
	
	static public Language def ;
	static public Language loc ;
	
	static public String[] avail =
	{
		"Default",
		"NL"
	};
	
	static public String current = null ;
	
	static public void init( String name )
	{
		def = null ;
		loc = null ;
		
		try 
		{
			// Any failure to load or cast a class is swallowed by the catch below, leaving def or
			// loc null.
			def = (Language)Class.forName( "com.evsator.translation.Default" ).newInstance() ;
			
			// Should not be null but just in case
			
			if ( name!= null && name.length() > 0 )
			{
				loc = (Language)Class.forName( "com.evsator.translation." + name ).newInstance() ;
				// current changes only after the named class has loaded, so a bad name leaves the
				// previous value in place.
				current = name ;
			}
		} 
		catch (Exception loadException) { } // Do nothing
		
	}
	
	static public String[] getAvailableList()
	{
		String[] list = null ;
		
		// current is added first, so the active language heads the list, followed by the entries
		// in avail.
		list = ConfigStore.appendOption( list, current ) ;
		
		for ( int i=0; i<avail.length; i++ )
		{
			list = ConfigStore.appendOption( list, avail[i] ) ;
		}
		
		return list ;
	}
	
	static public String get( int ref )
	{
		String textRef = null;
		
		// First use loads only Default, so until init is called with a name every text comes from
		// Default.
		if ( def == null ) init( "" ) ;
		
		// A null from the local language falls through to Default rather than being shown.
		if (loc != null && (textRef = loc.get( ref )) != null) return textRef ;
		
		if ((textRef = def.get( ref )) != null) return textRef ;
		
		return "N/A" ;
	}

}
