package com.lannoren.appmakerstorenative.data.network.request;

/**
 * Answer of email/datas.json (AppmakerstoreApi.createEmailListItem); no field of it is read.
 */
public class CreateEmailListItemRequest {
}
