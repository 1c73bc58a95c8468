/*
 * Shape of the JSON paste body: the containers and loose items to copy, their content type, and
 * the source device's id and token.
 */
package com.lenovo.ms.webserver.clip;

import com.lenovo.ms.contentlibrary.ContainerEntity;

import java.util.List;

public class PasteBodyEntity {
   public List<ContainerEntity> containers;
   public List<ClipItemEntity> items;
   public String content_type;
   public String source_device_id;
   public String source_device_token;
}
