package org.syrora.neuroslice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Reads a sectioned text file: a line "[Name]" starts section Name, and every following line up
 * to the next header is one entry of it, blank lines included. The whole stream is read and
 * closed in the constructor.
 */
public class CudosIndexReader
{
	Vector<String> sectionNames = new Vector<String>();
	Hashtable<String, Vector<String>> sections = new Hashtable<String, Vector<String>>();
	
	public CudosIndexReader(InputStream is)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			Vector<String> current = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.replaceAll("\\s+$", "");
				if (line.startsWith("[") && line.endsWith("]"))
				{
					String name = line.substring(1, line.length() - 1);
					current = new Vector<String>();
					sectionNames.add(name);
					sections.put(name, current);
				}
				else if (current != null)
					current.add(line);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try { is.close(); } catch (IOException ex) { }
		}
	}
	
	public String[] getSectionNames()
	{
		return sectionNames.toArray(new String[0]);
	}
	
	/**
	 * Every entry of the section, blank ones included; none for a section the file does not have.
	 */
	public String[] getStringsInSection(String sectionName)
	{
		Vector<String> entries = sections.get(sectionName);
		if (entries == null)
			return new String[0];
		return entries.toArray(new String[0]);
	}
	
	public String[] getStringsInSectionStripBlanks(String sectionName)
	{
		Vector<String> entries = new Vector<String>();
		for (String entry : getStringsInSection(sectionName))
			if (entry.length() > 0)
				entries.add(entry);
		return entries.toArray(new String[0]);
	}
	
	/**
	 * The section's "key=value" entries, split at the first '='. Entries without '=' are left out.
	 */
	public Map<String, String> getMapFromSection(String sectionName)
	{
		Hashtable<String, String> map = new Hashtable<String, String>();
		for (String entry : getStringsInSection(sectionName))
		{
			int pos = entry.indexOf('=');
			if (pos >= 0)
				map.put(entry.substring(0, pos), entry.substring(pos + 1));
		}
		return map;
	}
}
