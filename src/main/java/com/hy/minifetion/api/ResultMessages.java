/*
 * Maps result codes to user-facing messages for toasts. Codes with no entry fall back to a generic
 * text that carries the number.
 */
package com.hy.minifetion.api;

public final class ResultMessages {


   /**
    * NetworkTask shows dialogs for 402, 403, 406, 411, 415 and 418 itself and uses this text for
    * its other codes.
    */
   public static String describeCode(int code) {
      String message;
      if(code == 200) {
         message = "操作成功";
      } else if(code == 400) {
         message = "操作失败";
      } else if(code == 406) {
         message = "账号不存在";
      } else if(code == 411) {
         message = "密码错误";
      } else if(code == 402) {
         message = "需要验证码";
      } else if(code == 403) {
         message = "验证码错误";
      } else if(code == 408) {
         message = "网络超时";
      } else if(code == 415) {
         message = "帐号限制，请修改密码激活账号";
      } else if(code == 418) {
         message = "帐号限制，请发U到12520解除限制";
      } else if(code == 412) {
         message = "无法发送给黑名单好友";
      } else if(code == 414) {
         message = "对方飞信服务已关闭";
      } else if(code == 531) {
         message = "定时短信时间不正确";
      } else if(code == 506) {
         message = "无法连接飞信服务器";
      } else if(code == 507) {
         message = "网络异常";
      } else if(code == 409) {
         message = "参数格式错误";
      } else if(code == 499) {
         message = "不支持此操作";
      } else if(code == 500) {
         message = "服务器错误";
      } else if(code == 503) {
         message = "服务器维护";
      } else if(code == 505) {
         message = "不再支持的版本，请升级";
      } else if(code == 404) {
         message = "服务器不可用";
      } else if(code == 405) {
         message = "发送失败，对方不是好友";
      } else if(code == 413) {
         message = "用户已停机";
      } else {
         // Example: code 601 gives the generic prefix followed by 601.
         message = "错误代码:" + code;
      }

      return message;
   }
}
