/*
 * Keeps an entity's links in one list and checks each link before adding it: the link needs a link
 * id and a link type, and any owner id it carries must equal the entity's id. A link with no owner
 * id is stamped with the entity's id after it passes the check.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.LinkAware;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base class for LinkAware, responsible with handling the
 * {@link #addLink(Link)}, {@link #removeLink(Link)}, {@link #getLinks()} and
 * {@link #setLinks(List)} methods. Links are validated before they are added.
 */
public abstract class LinkAwareAdapter implements LinkAware {
    private static final Logger logger = Logger.getLogger(LinkAwareAdapter.class);

    private List<Link> links;

    /**
     * Shares the other adapter's list rather than copying it, so links added or removed through
     * either object are seen by both.
     */
    public LinkAwareAdapter(LinkAwareAdapter other) {
        this.links = other.links;
    }

    public LinkAwareAdapter() {
        super();
        this.links = new ArrayList<Link>();
    }

    @Override
    public List<Link> getLinks() {
        // Returns the live list; changes made through it bypass validateLinkState.
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    @Override
    public void addLink(Link link) {
        validateLinkState(link);
        if (link.getOwnerId() == null) {
            link.setOwnerId(getEntityId());
        }
        links.add(link);
    }

    public void removeLink(Link link) {
        links.remove(link);
    }

    private void validateLinkState(Link link) {
        // The checks run in order and only the first failure is reported. It is logged and then
        // thrown as IllegalArgumentException, before the list is touched.
        String errorMsg = null;
        if (link.getLinkId() == null) {
            errorMsg = "Illegal Link state: linkId == null";
        }
        else if (link.getOwnerId() != null &&
            !this.getEntityId().equals(link.getOwnerId())) {
            errorMsg = "Link owner id doesn't match. LinkId: " +
                link.getLinkId() + ", linkOwnerId: " +
                link.getOwnerId() + ", ownerId: " +
                this.getEntityId();
        }
        else if (link.getLinkType() == null) {
            errorMsg = "Links with no linkType aren't allowed.";
        }
        if (errorMsg != null) {
            logger.error(errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
    }
}
