package others;

/** One purchase in the transaction history (action 220's history row), as the server words it. */
public class TransactionHistoryItem {
    final String datetime;
    final String name;
    final String price;
    final String payby;

    public TransactionHistoryItem(String datetime, String name, String price, String payby) {
        this.datetime = datetime;
        this.name = name;
        this.price = price;
        this.payby = payby;
    }
}
