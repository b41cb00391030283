/*
 * Abstract base for most descriptors here, holding identity, naming, version, dates, publication
 * id, URL, sort value and named links. Object fields start null, isShell included, while
 * isSideloaded is a primitive defaulting to false.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import java.util.Date;
import java.util.Map;

public abstract class EntityDescriptor {
	public Boolean isShell;
	public String selfHref = null;
	public String entityId = null;
	public String name = null;
	public String version = null;
	public Date published = null;
	public Date created = null;
	public Date modified = null;
	public String publicationId = null;

	public String url = null;
	public String sortValue = null;

	public Map<String, LinkDescriptor> links = null;

	public boolean isSideloaded = false;
}
