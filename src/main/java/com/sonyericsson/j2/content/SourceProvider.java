/*
 * Looks up Source objects by id or package; refresh defaults to a no-op.
 */
package com.sonyericsson.j2.content;

public abstract class SourceProvider {
	public abstract Source getSourceById(int sourceId);
	public abstract Source getFirstSourceByPackageName(String packageName);
	
	public void refresh() {}
}
