package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

import java.util.List;

/**
 * Defining the API methods contract applicable only for objects that can hold associated Link objects
 */
public interface LinkAware {

    /**
     * Replaces all links at once; addLink and removeLink change links one by one.
     */
    public void setLinks(List<Link> links);

    /**
     * Links for one entity are expected to share that entity's id as their owner id.
     */
    public void addLink(Link link);

    /**
     * Removes a single link from this entity.
     */
    public void removeLink(Link link);

    /**
     * Return all links that have been defined on this object
     *
     * @return might be empty yet non-null
     */
    public List<Link> getLinks();

    /**
     * Return the EntityId of this entity
     *
     * @return
     */
    public String getEntityId();

}
