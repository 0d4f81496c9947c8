package com.selrivio.seller.entity.event;

/*店铺审核标记已阅*/
public class EventWaitCheckEvent {
}
