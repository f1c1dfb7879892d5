package bf.orange.orangeresto.entities;

/**
 * Price of a subscription and the number of tickets it gives.
 */
public class SubscriptionConfigs {

    int amount;

    int tickets;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getTickets() {
        return tickets;
    }

    public void setTickets(int tickets) {
        this.tickets = tickets;
    }
}
