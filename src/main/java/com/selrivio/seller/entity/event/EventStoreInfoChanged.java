package com.selrivio.seller.entity.event;

/*店铺信息修改成功，发送该事件*/
public class EventStoreInfoChanged {
}
