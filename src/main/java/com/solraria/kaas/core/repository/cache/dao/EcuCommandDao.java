/*
 * Defines the data-access contract for cached SharedDeviceCommand rows, which EcuCommandDaoImpl
 * fulfils over a Room database.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;

import java.util.List;

public interface EcuCommandDao {

    List<SharedDeviceCommand> getAll();

    void delete(SharedDeviceCommand... ecuCommands);

    void deleteAll();

    void insert(SharedDeviceCommand... ecuCommands);
}
