package com.solraria.kaas.core.repository.cache.d;

import com.solraria.kaas.core.repository.entity.EcuCommand;

import java.util.List;

/**
 * Synchronous access to the ecu_command table.
 */
public interface EcuCommandDao {

    List<EcuCommand> getAll();

    void delete(EcuCommand... ecuCommands);

    void deleteAll();

    void insert(EcuCommand... ecuCommands);
}
