package com.melnenix.service.zport;

/**
 * Data a report task hands back through the grid node, carried as XML by
 * RemoteTaskDataXmlMapping: the grid's named string values (037_spi's RemoteTaskData).
 */
public class RemoteTaskData extends com.melnenix.spendmanager.coreservices.grid.spi.shared.RemoteTaskData {
}
