// Stand-in for the outside PDF reader SDK, which no registry serves: a document view (only passed as null).
package com.adobe.reader;

public class ARDocViewManager {
}
