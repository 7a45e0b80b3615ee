/*
 * Holds a mutable map from caller-supplied UUIDs to Component entries, where a put with an
 * existing ID replaces that entry. getComponents returns the live map itself, so changes made
 * through it show up here.
 */
package de.pelravan.globals.componentbuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Components {

  private Map<UUID, Component> componentMetaData = new HashMap<>();

  public Map<UUID, Component> getComponents() {
    return componentMetaData;
  }

  public void setComponentMetaData(Map<UUID, Component> componentMetaData) {
    this.componentMetaData = componentMetaData;
  }

  public void addComponentMetaData(UUID ID, Component gaCmpnt) {
    this.componentMetaData.put(ID, gaCmpnt);
  }

  public void addMultipleMetaData(Map<UUID, Component> newDataMap) {
    this.componentMetaData.putAll(newDataMap);
  }

  /**
   * Returns null for an ID that has no entry.
   */
  public Component getComponentMetaData(UUID ID) {
    if (!componentMetaData.containsKey(ID)) {
      return null; //TODO: should throw an exception when object not found in map
    }

    return componentMetaData.get(ID);
  }

  /**
   * Returns true only if an entry existed and was removed; an unknown ID leaves the map unchanged
   * and gives false.
   */
  public boolean delete(UUID componentId) {
    boolean success = true;
    if (componentMetaData.containsKey(componentId)) {
      componentMetaData.remove(componentId);
    } else {
      success = false;
    }

    return success;
  }
}
