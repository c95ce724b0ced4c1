/*
 * Injectable singleton with no state that opens files for reading through a buffer.
 */
package com.cytaza.android2.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class to create streams.
 */
@Singleton
public class StreamFactory {

  @Inject
  public StreamFactory() {}

  /**
   * A missing or unreadable file throws FileNotFoundException, and the caller must close the
   * returned stream.
   */
  public InputStream createFileInputStream(File file) throws FileNotFoundException {
    return new BufferedInputStream(new FileInputStream(file));
  }
}
