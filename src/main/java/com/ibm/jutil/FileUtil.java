package com.ibm.jutil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class that provides some file-related utilities.
 *
 */
public class FileUtil
{
  protected FileUtil()
  {
  }
  
  /**
	 * An object used to return information about a file path during a file search
	 * operation.
	 */
  public interface FindFilePath
  {
    /**
     * Sets method to return the path of found file.
     * @param fullPath  fullPath of located file
     */
    public void setFoundPath(String fullPath);
  }
    
	/**
	 * Returns directory paths within the classpath.
	 * @return list of java.lang.String
	 */
	protected synchronized static List getCpDirList() {
		String classpath = System.getProperty("java.class.path");
		List cpDirList = new LinkedList();
		StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
		String cpEntry;

		while (st.hasMoreTokens()) {
			cpEntry = st.nextToken();
			// Entries ending in jar or zip contribute their containing directory; an archive named
			// without any separator contributes nothing.
			if (cpEntry.toLowerCase().endsWith("jar") || cpEntry.toLowerCase().endsWith("zip")) {
				if (cpEntry.lastIndexOf(File.separator) != -1) {
					cpDirList
							.add(cpEntry.substring(0, cpEntry.lastIndexOf(File.separator)));
				}
			}
			else {
				cpDirList.add(cpEntry);
			}
		}
		return cpDirList;
	}
    
  /**
   * Returns jar files within the classpath.
   * @return list of java.lang.String
   */
  protected synchronized static List getJarList()
  {
    String classpath = System.getProperty("java.class.path");
    List cpJarFilesList = new LinkedList();
    StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
    String cpEntry;
    while (st.hasMoreTokens())
    {
      cpEntry = st.nextToken();
      if (cpEntry.toLowerCase().endsWith("jar") ||
          cpEntry.toLowerCase().endsWith("zip"))
      {
        cpJarFilesList.add(cpEntry);
      }
    }
    return cpJarFilesList;
  }
  
  
  /**
   * Returns the entry within the jar file that matches the filename specified.
   * @param jarFile
   * @param fileName
   * @return java.util.jar.JarEntry
   */
  protected synchronized static JarEntry getJarEntry(JarFile jarFile, String fileName)
  {
    if (jarFile == null) {
      return null;
    }
    Enumeration jarFileEntries = jarFile.entries();
    JarEntry jarEntry;
    while (jarFileEntries.hasMoreElements())
    {
      jarEntry = (JarEntry)jarFileEntries.nextElement();
      // Names must match exactly, including case and '/' separators, with no leading slash.
      if (jarEntry.getName().equals(fileName))
      {
        return jarEntry;
      }
    }
    return null;
  }
  
  
  /**
   * Looks for the  file within the jar files in the classpath.
   * @param fileName
   * @return java.util.jar.JarFile
   */
  protected synchronized static JarFile lookForFileInJars(String fileName)
  {
    return lookForFileInJars(fileName, null);
  }

  /**
   * Looks for the  file within the jar files in the classpath.
   * @param fileName
   * @return java.util.jar.JarFile
   */
  protected synchronized static JarFile lookForFileInJars(String fileName, FindFilePath path)
  {
    try {
      List cpJarFilesList = getJarList();
      JarFile jarFile;
      JarEntry jarEntry;

      for (int i = 0; i < cpJarFilesList.size(); ++i) {
        String jarFileName = (String)cpJarFilesList.get(i);
        jarFile = null;
        try {
          // Classpath entries that do not exist or cannot be opened as jars are skipped rather
          // than ending the search.
          jarFile = new JarFile(new File(jarFileName));
        } catch (Exception ze) {
          continue;
        }

        jarEntry = getJarEntry(jarFile, fileName);
        if (jarEntry != null)
        {
          if (null != path)
            path.setFoundPath(jarFile.getName());
          // The matching jar is returned still open; the caller owns it and must close it. Jars
          // without a match are closed before moving on.
          return jarFile;
        }
        else {
          jarFile.close();
        }
      }
    } catch (Exception ioe) {
      return null;
    }
    
    return null;
  }
  

  /**
   * Returns whether or not we are running on Windows
   * @return boolean
   */
  public static boolean isWindows()
  {
    // Any os.name containing "Windows" counts, whatever the version.
    if (System.getProperty("os.name").indexOf("Windows") == -1)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Returns whether or not we are running on Windows 7
   * @return boolean
   */
  public static boolean isWindows7()
  {
    if (System.getProperty("os.name").indexOf("Windows 7") == -1)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Searches for a specified file either on disk or on the classpath (if searchInClassPath is enabled)
   * or on the classpath within a jar file (if searchInJarFiles is enabled) or on the classpath in a
   * class GetResourcesAsStream().
   * @param filename          name of file to locate
   * @param searchInClassPath set to true if file should be searched for in the classpath
   * @param searchInJarFiles  set to true if file should be searched for in the jar files on the classpath
   * @return boolean          returns true if the file was successfully located, false otherwise
   */
  public synchronized static boolean locateFile(String filename, boolean searchInClassPath, boolean searchInJarFiles)
  {
	  filename = degrabbleFileName(filename);
	  File file = findFile(filename, searchInClassPath);
	  if (file != null)
    {
      return true;
    } 
	  else if (searchInJarFiles)
    {
      JarFile jarFile = lookForFileInJars(filename);
      if (jarFile == null)
      {  
        // On Windows a name built with backslashes will not match jar entry names, which use '/',
        // so the search is retried once with slashes.
        if (isWindows() && (filename.indexOf(File.separatorChar) != -1))
        {
          filename = filename.replace('\\', '/');
          jarFile = lookForFileInJars(filename);
        }
      }
      if (jarFile != null)
      {
        try 
        {
          // The jar was opened only to prove the file exists, so it is closed here; a failure to
          // close does not change the result.
          jarFile.close();
          jarFile = null;
        }
        catch(Exception f) {}
        return true;      
      }
    }
	  return false;
  }
  
  /**
   * Searches for a specified file either on disk or on the classpath (if searchInClassPath is enabled).
   * @param filename          name of file to search for
   * @param searchInClassPath set to true to search for file in the classpath
   * @return File             a handle to the specified file
   */
  public static synchronized File findFile(String filename, boolean searchInClassPath)
  {
	  return findFile(filename, searchInClassPath, null);
  }
  
  /**
   * Searches for a specified file either on disk or on the classpath (if searchInClassPath is enabled).
   * @param filename          name of file to search for
   * @param searchInClassPath set to true to search for file in the classpath
   * @return File             a handle to the specified file
   */
  public static synchronized File findFile(String filename, boolean searchInClassPath, FindFilePath fPath)
  {
	  filename = degrabbleFileName(filename);
    try
    {
      // Lookup order is classloader resource first, then the name as given relative to the working
      // directory, then each classpath directory; the first hit wins and later places are never
      // checked.
      URL url = FileUtil.class.getClassLoader().getResource(filename);
      if (url != null)
      {
        // The URL's file part, decoded, is used as a disk path, so a resource inside a jar yields a
        // path that does not exist on disk; callers get a File even then.
        File file = new File(new URI(replaceBackSlash(url.getFile())).getPath());
        if (null != fPath)
          fPath.setFoundPath(file.getAbsolutePath());
        return file;
      }

      File file = new File(filename);
      if (file.exists())
      {
        if (null != fPath)
          fPath.setFoundPath(file.getAbsolutePath());
        return file;
      }

      List cpDirList = getCpDirList();
      if (searchInClassPath) {
        for (int i = 0; i < cpDirList.size(); ++i) {
          String path = (String)cpDirList.get(i);
          file = new File((path + File.separator + filename));
          if (file.exists()){
            if (null != fPath)
              fPath.setFoundPath(file.getAbsolutePath());
            return file;
          }
        }
        return null;
      }
      else {
        return null;
      }
    }
    catch (Exception ioe)
    {
      return null;
    }
  }
  
  /**
   * Searches for a specified file either on disk or on the classpath (if searchInClassPath is enabled)
   * or on the classpath within a jar file (if searchInJarFiles is enabled) or on the classpath in
   * a class LoadResourceAsStream().
   * @param filename          name of file to load
   * @param searchInClassPath set to true if file should be searched for in the classpath
   * @param searchInJarFiles  set to true if file should be searched for in the jar files on the classpath
   * @return InputStream      an input stream that may be used to read from the specified file
   */
  public synchronized static InputStream loadFile(String filename, boolean searchInClassPath, boolean searchInJarFiles) throws FileNotFoundException, IOException
  {
    return loadFile(filename, searchInClassPath, searchInJarFiles, null);
  }

  /**
   * Searches for a specified file either on disk or on the classpath (if searchInClassPath is enabled)
   * or on the classpath within a jar file (if searchInJarFiles is enabled) or on the classpath in
   * a class LoadResourceAsStream().
   * If the desired file is found on disk or on the classpath, then its absolute path is passed to filePath.
   * If the file is found on the classpath in a jar file then filePath receives the path of the jar file.
   * @param filename          name of file to load
   * @param searchInClassPath set to true if file should be searched for in the classpath
   * @param searchInJarFiles  set to true if file should be searched for in the jar files on the classpath
   * @param filePath          receives the path where the file was found; may be null
   * @return InputStream      an input stream that may be used to read from the specified file
   */
  public synchronized static InputStream loadFile(String filename, boolean searchInClassPath, boolean searchInJarFiles, FindFilePath filePath) throws FileNotFoundException, IOException
  {
	  filename = degrabbleFileName(filename);
    // A classloader resource is returned before any disk or jar search, and filePath is not told
    // where it came from in that case.
    InputStream is = FileUtil.class.getClassLoader().getResourceAsStream(filename);
    if (is != null)
    	return is;

    File file = findFile(filename, searchInClassPath);
    if (file != null) {
      if (null != filePath)
        filePath.setFoundPath(file.getAbsolutePath());
      return new FileInputStream(file);
    }
    else if (file == null && !searchInJarFiles)
    {
      throw new FileNotFoundException("Could not find file: " + filename);
    } else {
      // The entry is read whole before the returned JarFile is closed.
      JarFile jarFile = lookForFileInJars(filename, filePath);
      if (jarFile == null)
      {  
        if (isWindows() && (filename.indexOf(File.separatorChar) != -1))
        {
          filename = filename.replace('\\', '/');
          jarFile = lookForFileInJars(filename, filePath);
        }
        if (jarFile == null)
        {  
          throw new FileNotFoundException("Could not find file: " + filename);
        }
      }

      // The entry is looked up again by the same, possibly slash-converted, name that found the
      // jar, so it should match.
      JarEntry jarEntry = getJarEntry(jarFile, filename);
      if (jarEntry != null) {
        byte[] bytes = jarFile.getInputStream(jarEntry).readAllBytes();
        jarFile.close();
        return new ByteArrayInputStream(bytes);
      }
    }

    throw new FileNotFoundException("Could not find file: " + filename);
  }

  /**
   * Copies a File.
   * @param input  source file
   * @param output destination file
   */
  public synchronized static void copyFile(File input, File output) throws IOException, FileNotFoundException
  {
	  // Missing parent directories are created first; a parent that is null or already exists
	  // needs no action.
	  if (output.getParentFile() != null && !output.getParentFile().exists() && (!output.getParentFile().mkdirs()))
	  {
		  throw new IOException("Unable to create directory: " + output.getParent());
	  }
    try (FileReader in = new FileReader(input); FileWriter out = new FileWriter(output)) {
      int c;
    
      // Copying goes through a character reader and writer using the platform encoding, so it suits
      // text; binary files may be altered.
      while ((c = in.read()) != -1)
        out.write(c);
    }
  }
  
  /**
   * Copies an input stream to a File.
   * @param input  source stream
   * @param output destination file
   */
  public synchronized static void copyFile(InputStream input, File output) throws IOException, FileNotFoundException
  {
    if (output.getParentFile() != null && !output.getParentFile().exists() && (!output.getParentFile().mkdirs()))
    {
      throw new IOException("Unable to create directory: " + output.getParent());
    }
    // Closing the buffered input also closes the caller's stream.
    try (BufferedInputStream in = new BufferedInputStream(input);
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
      int c;
    
      while ((c = in.read()) != -1)
        out.write(c);
    }
  }

  /**
   * Returns the URL of the specified file on classpath.
   * @param name degrabbled filename to be found as classpath resource
   * @return URL
   * @exception FileNotFoundException Thrown if the specified file is not found
   */
  public static URL findURL(String name) throws FileNotFoundException {
    name = degrabbleFileName(name);
    URL url = FileUtil.class.getClassLoader().getResource(name);
    if (url == null)
    {
      if (isWindows() && (name.indexOf(File.separatorChar) != -1))
      {
        name = name.replace('\\', '/');
        url = FileUtil.class.getClassLoader().getResource(name);
        if (url == null) {
          throw new FileNotFoundException("Could not find URL for file: " + name);
        }
      } else {
        throw new FileNotFoundException("Could not find URL for file: " + name);
      }
    }
    
    return url;
  }

  /**
   * Returns the part of the last lowercased classpath entry that precedes the given suffix.
   * @param cpCategory      suffix to match against the lowercased classpath entries
   * @return directory with an cpCategory ending classpath entry; null if not found.
   */
  public static synchronized String getClasspathDirectory(String cpCategory)
    {
      String classpath = System.getProperty("java.class.path");
      String installDir = null;
      StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
      String cpEntry;
      
      while(st.hasMoreTokens())
      {
        cpEntry = st.nextToken();
        cpEntry = cpEntry.toLowerCase();

        if (cpEntry.endsWith(cpCategory))
        {
          // The entry is lowercased before the suffix is cut off, so the returned directory is
          // lowercased too. With several matches the last one wins.
          installDir = cpEntry.substring(0, cpEntry.length() - cpCategory.length());
        }
      }
      
    return installDir;
  }
  
  /**
   * Strips everything up to and including a '!' separator from the name, turning
   * backslashes into slashes and dropping a leading slash.
   * @param name file name to normalize
   * @return the trimmed, normalized name
   */
  public static String degrabbleFileName(final String name)
  {
	  String result = name.trim();
	  try
	  {
		  // Only the first '!' counts, so "a.jar!/x/y.txt" becomes "x/y.txt"; a name with no '!'
		  // is only trimmed and keeps its backslashes.
		  final int fPrefixPos = result.indexOf('!');
		  if (fPrefixPos != -1)
		  {
				// Backslashes are turned into slashes before the cut, which leaves the offset from
				// indexOf valid because the length does not change.
				result = result.replaceAll("\\\\","/");
				result = result.substring(fPrefixPos + 1);
				if (result.startsWith("/"))
				{
					result = result.substring(1);
				}
		  }
	  }
	  catch (Exception e)
	  {
	  }
	  return result;
  }

  public static String replaceBackSlash(final String name)
  {
	  String result = name.trim();
	  try
	  {
		  // Only the lowercase "%5c" is replaced, with '/'; the uppercase "%5C" is left as it is.
		  final int bPrefixPos = result.indexOf("%5c");
		  if (bPrefixPos != -1)
      {
			  result = result.replaceAll("%5c","/");
      }
	  }
	  catch (Exception e)
	  {
	  }
	  return result;
  }
}
